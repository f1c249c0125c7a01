/*
 * Plays the end listener's stored animation on the builder's add button when run from the handler.
 */
package com.ellera.clearview.gestures;

class StartListAnimationRunnable implements Runnable {
    final AnimationEndListener listener;

    StartListAnimationRunnable(AnimationEndListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.builder.addButton.startAnimation(listener.animation);
    }
}
