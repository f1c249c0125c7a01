/*
 * Forwards a click on its view to the about screen's sendEmail, always passing true.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class AboutFeedbackClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutFeedbackClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendEmail(true);
    }
}
