package com.ellera.clearview.gestures;

import android.view.View;
import android.view.animation.Animation;

class DelayedClickAnimationListener implements View.OnClickListener {
    final GestureBuilder builder;
    final Animation animation;
    final int delay;

    DelayedClickAnimationListener(GestureBuilder builder, Animation animation, int delay) {
        this.builder = builder;
        this.animation = animation;
        this.delay = delay;
    }

    @Override
    public void onClick(View v) {
        // focusHandled ignores repeat taps. The delay is not tied to the animation's length, so
        // creation can start before the animation ends.
        if (!builder.focusHandled) {
            builder.focusHandled = true;
            // Show a pressed effect to indicate the click is being received
            builder.addButton.startAnimation(animation);
            // Start the gesture builder after the animation is complete
            builder.handler.postDelayed(new InvokeBuilderRunnable(this), delay);
        }
    }
}
