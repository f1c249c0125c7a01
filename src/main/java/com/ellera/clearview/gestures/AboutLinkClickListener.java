/*
 * Handles a click on its view by passing AboutActivity's static appContext to AppUtils.rateApp.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class AboutLinkClickListener implements View.OnClickListener {
    final AboutActivity activity;

    AboutLinkClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.rateApp(AboutActivity.appContext);
    }
}
