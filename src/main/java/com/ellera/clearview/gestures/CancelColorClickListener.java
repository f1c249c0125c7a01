package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class CancelColorClickListener implements DialogInterface.OnClickListener {
    final ColorGridDialogFragment dialog;

    CancelColorClickListener(ColorGridDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * The hosting context must implement ColorDialogCallback, or this cast throws
     * ClassCastException.
     */
    public void onClick(DialogInterface dialog1, int which) {
        ((ColorDialogCallback)dialog.context).onCancelled();
        dialog.dismiss();
    }
}
