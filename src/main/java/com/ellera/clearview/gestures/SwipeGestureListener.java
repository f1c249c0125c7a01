package com.ellera.clearview.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Arms a swipe on the spots once the finger moves past the touch slop. Every callback returns
 * false, so the touch events still reach SwipeSpotsService.onTouch, which runs the spot's action.
 */
class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SwipeSpotsService service;

    SwipeGestureListener(final SwipeSpotsService service) {
        this.service = service;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY) {
        // onTouch clears the flag once the armed swipe has run its action.
        SwipeSpotsService.gestureArmed = true;
        return false;
    }
}
