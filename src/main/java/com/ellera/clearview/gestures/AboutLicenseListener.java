/*
 * Click handler for an AboutActivity that raises a static flag and opens the license dialog
 * through the activity's fragment manager.
 */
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
        // Sets licenseDialogShown before showing the license dialog tagged dlgAboutLicense.
        AboutActivity.licenseDialogShown = true;
        LicenseDialogFragment.newInstance().show(activity.getFragmentManager(), "dlgAboutLicense");
    }
}
