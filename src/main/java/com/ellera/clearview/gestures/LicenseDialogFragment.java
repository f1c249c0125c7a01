package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Shows the app's licence. However the dialog closes (OK, back or a tap outside), About's card
 * may close About again.
 */
public class LicenseDialogFragment extends DialogFragment {

    public static LicenseDialogFragment newInstance() {
        return new LicenseDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.aboutLicenseTitle)
                .setMessage(R.string.aboutLicenseText)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Set by AboutLicenseListener while the dialog shows.
        AboutActivity.licenseDialogShown = false;
        super.onDismiss(dialog);
    }
}
