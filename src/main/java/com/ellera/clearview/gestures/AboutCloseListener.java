package com.ellera.clearview.gestures;

import android.view.View;

/**
 * Finishes the About activity on click, unless AboutActivity.licenseDialogShown is true.
 */
class AboutCloseListener implements View.OnClickListener {
    // the activity to finish on click
    final AboutActivity activity;
    AboutCloseListener(AboutActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        if(!AboutActivity.licenseDialogShown) {
            activity.finish();
        }
    }
}
