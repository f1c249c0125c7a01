package com.ellera.clearview.gestures;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays the press animation on the Add button and opens the gesture editor to create a gesture.
 */
class AddGestureClickListener implements View.OnClickListener
{
    final GesturesActivity activity;

    AddGestureClickListener(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.press);
        view.startAnimation(animation);
        activity.startActivity(new Intent(activity, GestureCreate.class));
    }
}
