/*
 * Hides the activity's messageView when the animation it listens to ends. Start and repeat events
 * are ignored.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;

class HideProgressOnAnimationEnd implements Animation.AnimationListener
{
    final GesturesActivity activity;

    HideProgressOnAnimationEnd(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // GONE rather than INVISIBLE, so the message also gives up its layout space.
        activity.messageView.setVisibility(View.GONE);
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
