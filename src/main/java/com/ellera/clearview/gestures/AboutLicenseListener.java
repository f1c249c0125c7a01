package com.ellera.clearview.gestures;

import android.view.View;

class AboutLicenseListener implements View.OnClickListener
{
    final AboutActivity activity;

    AboutLicenseListener(AboutActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        // Sets emailSent before showing the license dialog tagged dlgAboutLicense.
        AboutActivity.emailSent = true;
        LicenseDialogFragment.newInstance().show(activity.getFragmentManager(), "dlgAboutLicense");
    }
}
