/*
 * Advances the gesture creation screen to its next stroke each time the bound view is clicked.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class CreateButtonClickListener implements View.OnClickListener {
    final GestureCreate activity;

    CreateButtonClickListener(GestureCreate activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.advanceStroke();
    }
}
