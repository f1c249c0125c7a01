/*
 * Plays the press animation on the tapped view and opens the GestureBuilder screen from the
 * gestures activity.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class GestureBuilderClickListener implements View.OnClickListener
{
    final GesturesActivity activity;

    GestureBuilderClickListener(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.press);
        view.startAnimation(animation);
        // The builder starts right away, so it does not wait for the press animation to finish.
        activity.startActivity(new Intent(activity, GestureBuilder.class));
    }
}
