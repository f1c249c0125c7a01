package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class ConfirmColorClickListener implements DialogInterface.OnClickListener {
    final ColorGridDialogFragment dialog;

    ConfirmColorClickListener(ColorGridDialogFragment dialog) {
        this.dialog = dialog;
    }

    /**
     * Reports whatever selectedColor holds now, which the hex watcher may have rewritten with a
     * leading #.
     */
    public void onClick(DialogInterface dialog1, int which) {
        ((ColorDialogCallback)dialog.context).onColorSelected(dialog.prefKey, dialog.selectedColor);
        dialog.dismiss();
    }
}
