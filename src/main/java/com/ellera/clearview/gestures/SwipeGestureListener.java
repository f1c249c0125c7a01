/*
 * Keeps the static flag SwipeSpotsService.gestureArmed in step with the current touch. onDown
 * clears it at the start of every touch, and onScroll sets it once the detector reports movement.
 * As a result, the flag tells whether this touch has scrolled.
 */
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

    /** A new touch starts unarmed, whatever a rejected swipe before it left. */
    @Override
    public boolean onDown(MotionEvent event) {
        SwipeSpotsService.gestureArmed = false;
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY) {
        // This is set again on every scroll event of the touch, not just the first. Only the next
        // onDown clears it.
        SwipeSpotsService.gestureArmed = true;
        return false;
    }
}
