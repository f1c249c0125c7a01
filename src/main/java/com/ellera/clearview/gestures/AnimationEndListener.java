/*
 * Reacts to the end of an animation by arranging for the stored animation to play on the builder's
 * add button, either right away or once scrolling goes idle.
 */
package com.ellera.clearview.gestures;

import android.view.animation.Animation;

class AnimationEndListener implements Animation.AnimationListener {
    final GestureBuilder builder;
    final Animation animation;

    AnimationEndListener(GestureBuilder builder, Animation animation) {
        this.builder = builder;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting scrolling lets GestureScrollListener's idle branch post the return animation
        // later; if the list is already idle, that branch has already run, so the flag is cleared
        // and the animation is posted here instead.
        builder.scrolling = true;
        // If the user has stopped scrolling in the meantime, start the button show animation
        if (builder.scrollIdle) {
            builder.scrolling = false;
            builder.pendingAction = new StartListAnimationRunnable(this);
            builder.handler.post(builder.pendingAction);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {}

    @Override
    public void onAnimationStart(Animation animation) {}
}
