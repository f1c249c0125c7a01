/*
 * Posted so that, when run, the activity's lastGesture is shown on its gesture overlay.
 */
package com.ellera.clearview.gestures;

class SetPrimaryGestureRunnable implements Runnable {
    final GestureCreate activity;

    SetPrimaryGestureRunnable(GestureCreate activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.gestureOverlay.setGesture(activity.lastGesture);
    }
}
