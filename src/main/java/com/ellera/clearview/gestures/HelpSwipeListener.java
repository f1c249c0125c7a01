/*
 * Turns horizontal flings on the help screen into page changes of the activity's flipper,
 * animating in the swipe direction and reporting the new page index to the activity.
 */
package com.ellera.clearview.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

class HelpSwipeListener extends GestureDetector.SimpleOnGestureListener
{
    final HelpActivity activity;

    HelpSwipeListener(HelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        // Scrolls are left unhandled.
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Only the horizontal distance between the down and up events counts; velocity and
        // vertical movement are ignored. A drag from x 400 to 250 covers 150 pixels, which is
        // above the 120 threshold, so the next page is shown.
        int currentChild = activity.flipper.getDisplayedChild();

        //Right to left swipe
        if ((e1.getX() - e2.getX()) > 120.0F)
        {
            // Pages run from 0 to 6, so a swipe never moves past either end.
            if (currentChild != 6)
            {
                activity.flipper.setInAnimation(activity.context, R.anim.in_from_right_flip);
                activity.flipper.setOutAnimation(activity.context, R.anim.out_to_left_flip);
                activity.flipper.showNext();

                activity.updateNavigation(currentChild + 1);
            }
        }
        //Left to right swipe
        else if ((e2.getX() - e1.getX()) > 120.0F)
        {
            if (currentChild != 0)
            {
                activity.flipper.setInAnimation(activity.context, R.anim.in_from_left_flip);
                activity.flipper.setOutAnimation(activity.context, R.anim.out_to_right_flip);
                activity.flipper.showPrevious();

                activity.updateNavigation(currentChild - 1);
            }
        }

        return false;
    }
}
