package com.ellera.clearview.gestures;

class StartSecondScrollAnimationRunnable implements Runnable {
    final GestureScrollListener listener;

    StartSecondScrollAnimationRunnable(GestureScrollListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Starts pushUpIn on addButton once the list goes idle.
        listener.builder.addButton.startAnimation(listener.pushUpIn);
    }
}
