package com.ellera.clearview.gestures;

import android.view.View;

class ReportIssueClickListener implements View.OnClickListener {
    final AboutActivity activity;

    ReportIssueClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.sendEmail(false);
    }
}
