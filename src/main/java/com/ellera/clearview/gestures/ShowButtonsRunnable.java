/*
 * Reveals the empty-screen controls. An INVISIBLE add button slides in from the right with the
 * notify view. An add button that is GONE instead brings the main views back. An INVISIBLE restore
 * button slides in from the left. INVISIBLE is the state LoadGesturesTask leaves these buttons in
 * when there are no gestures.
 */
package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

class ShowButtonsRunnable implements Runnable
{
    final GesturesActivity activity;

    ShowButtonsRunnable(GesturesActivity act)
    {
        this.activity = act;
    }

    @Override
    public void run()
    {
        if (activity.addButton.getVisibility() == View.INVISIBLE)
        {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity.context, R.anim.push_right_in);
            fadeInAnimation.setDuration(activity.getResources().getInteger(R.integer.aPushRightIn));
            activity.addButton.setVisibility(View.VISIBLE);
            activity.addButton.setAlpha(0f);
            activity.addButton.setAnimation(fadeInAnimation);
            activity.addButton.startAnimation(fadeInAnimation);
            activity.addButton.setAlpha(1f);
            activity.animateNotify(View.VISIBLE);
        }
        else if (activity.addButton.getVisibility() == View.GONE)
        {
            activity.animateViews(View.VISIBLE, GesturesActivity.screenTheme);
        }

        // Checked separately from the add button. LoadGesturesTask makes the restore button
        // INVISIBLE only when it finds a backup.
        if (activity.restoreButton.getVisibility() == View.INVISIBLE)
        {
            Animation fadeInAnimation = AnimationUtils.loadAnimation(activity.context, R.anim.push_left_in);
            fadeInAnimation.setDuration(activity.getResources().getInteger(R.integer.aPushLeftIn));
            activity.restoreButton.setVisibility(View.VISIBLE);
            activity.restoreButton.setAlpha(0f);
            activity.restoreButton.setAnimation(fadeInAnimation);
            activity.restoreButton.startAnimation(fadeInAnimation);
            activity.restoreButton.setAlpha(1f);
        }
    }
}
