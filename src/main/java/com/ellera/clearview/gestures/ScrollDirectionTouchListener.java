/*
 * Watches raw touch positions on the list and records in builder.scrollDirection whether the
 * finger is moving up (1) or down (2); it returns false so the list still handles the touch
 * itself.
 */
package com.ellera.clearview.gestures;

import android.view.MotionEvent;
import android.view.View;

class ScrollDirectionTouchListener implements View.OnTouchListener {
    final GestureBuilder builder;
    float lastY;
    float startY;

    ScrollDirectionTouchListener(GestureBuilder builder) {
        this.builder = builder;
        startY = 0f;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startY = event.getRawY();
                lastY = startY; // reset the y position records
                break;
            case MotionEvent.ACTION_UP:
                v.performClick();
                break;
            case MotionEvent.ACTION_MOVE:
                float currentY = event.getRawY();
                float diffY = currentY - startY;
                // Both tests reduce to the previous sample being below the current one with the
                // finger off its start point, so the latest step decides; for example, with start
                // 500, previous 520 and now 510, diffY is +10 but the result is 1, and a finger
                // exactly at startY gives 2.
                if ((diffY < 0 && lastY > currentY) || (diffY > 0 && lastY > currentY)) {
                    // Finger moving up the screen
                    builder.scrollDirection = 1;
                } else {
                    // Finger moving down the screen or back to the start
                    builder.scrollDirection = 2;
                }
                lastY = currentY; // update the y position
                break;
        }
        return false;
    }
}
