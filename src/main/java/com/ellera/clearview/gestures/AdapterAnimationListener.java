/*
 * Marks the builder's grid view as having transient state while a row animation runs, so the grid
 * does not recycle that row mid-animation, and clears the mark when the animation ends.
 */
package com.ellera.clearview.gestures;

import android.view.animation.Animation;

class AdapterAnimationListener implements Animation.AnimationListener {
    final GestureAdapter adapter;

    AdapterAnimationListener(GestureAdapter adapter) {
        this.adapter = adapter;
    }
    @Override
    public void onAnimationEnd(Animation animation) {
        adapter.builder.gridView.setHasTransientState(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) { }

    @Override
    public void onAnimationStart(Animation animation) {
        adapter.builder.gridView.setHasTransientState(true);
    }
}
