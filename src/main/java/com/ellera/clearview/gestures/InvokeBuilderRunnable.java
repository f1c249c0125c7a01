/*
 * Posted after the add button's press-animation delay to start gesture creation on the listener's
 * builder.
 */
package com.ellera.clearview.gestures;

class InvokeBuilderRunnable implements Runnable {
    final DelayedClickAnimationListener listener;

    InvokeBuilderRunnable(DelayedClickAnimationListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.builder.startCreateGesture();
    }
}
