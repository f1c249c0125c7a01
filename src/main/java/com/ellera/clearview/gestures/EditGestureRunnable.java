/*
 * Deferred call that hands the clicked row view to the builder's editGesture when the handler runs
 * it.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class EditGestureRunnable implements Runnable {
    final GestureItemClickListener parent;
    final View view;

    EditGestureRunnable(GestureItemClickListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        parent.builder.editGesture(view);
    }
}
