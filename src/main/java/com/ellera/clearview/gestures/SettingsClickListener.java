package com.ellera.clearview.gestures;

import android.content.Intent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays the press animation on the settings icon and opens the settings screen.
 */
class SettingsClickListener implements View.OnClickListener
{
    final GesturesActivity activity;

    SettingsClickListener(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.press);
        view.startAnimation(animation);
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
