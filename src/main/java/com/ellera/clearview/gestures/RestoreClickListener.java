package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * Plays the press animation on the Restore button and restores the gestures from a backup file.
 */
class RestoreClickListener implements View.OnClickListener
{
    final GesturesActivity activity;

    RestoreClickListener(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onClick(View view)
    {
        Animation animation = AnimationUtils.loadAnimation(activity.context, R.anim.press);
        view.startAnimation(animation);
        activity.restoreFromFile();
    }
}
