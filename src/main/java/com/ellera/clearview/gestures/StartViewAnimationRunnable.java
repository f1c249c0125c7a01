/*
 * Starts a given animation on the builder's add button when run, so the start can be posted or
 * delayed through a handler.
 */
package com.ellera.clearview.gestures;

import android.view.animation.Animation;

class StartViewAnimationRunnable implements Runnable {
    final GestureBuilder builder;
    final Animation animation;

    StartViewAnimationRunnable(GestureBuilder builder, Animation animation) {
        this.builder = builder;
        this.animation = animation;
    }

    @Override
    public void run() {
        builder.addButton.startAnimation(animation);
    }
}
