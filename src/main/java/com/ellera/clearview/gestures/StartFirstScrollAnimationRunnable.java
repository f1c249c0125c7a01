package com.ellera.clearview.gestures;

class StartFirstScrollAnimationRunnable implements Runnable {
    final GestureScrollListener listener;

    StartFirstScrollAnimationRunnable(GestureScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Starts pushDownOut on addButton when a body scroll begins.
        listener.builder.addButton.startAnimation(listener.pushDownOut);
    }
}
