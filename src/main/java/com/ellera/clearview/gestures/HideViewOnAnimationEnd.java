/*
 * Sets the activity's notify view to GONE when its animation ends, so the view stays drawn for the
 * animation's full run.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;

class HideViewOnAnimationEnd implements Animation.AnimationListener
{
    final GesturesActivity activity;

    HideViewOnAnimationEnd(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        activity.notifyView.setVisibility(View.GONE);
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
