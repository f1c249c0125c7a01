/*
 * Sets both the gestures icon and the settings icon to GONE when the animation ends. They stay
 * visible for the whole run, and start and repeat events do nothing.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;

class HideTwoViewsOnAnimationEnd implements Animation.AnimationListener
{
    final GesturesActivity activity;

    HideTwoViewsOnAnimationEnd(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.gesturesIcon.setVisibility(View.GONE);
        activity.settingsIcon.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
