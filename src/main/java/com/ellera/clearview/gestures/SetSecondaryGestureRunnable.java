/*
 * Posted so that, when run, the activity's current gesture field is put back on its gesture
 * overlay.
 */
package com.ellera.clearview.gestures;

class SetSecondaryGestureRunnable implements Runnable {
    final GestureCreate activity;

    SetSecondaryGestureRunnable(GestureCreate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gestureOverlay.setGesture(activity.gesture);
    }
}
