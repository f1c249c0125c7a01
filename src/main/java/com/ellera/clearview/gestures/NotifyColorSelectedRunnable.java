/*
 * When run, reports the dialog's prefKey and selectedColor to its context through
 * ColorDialogCallback and then dismisses the dialog, so the report can be posted.
 */
package com.ellera.clearview.gestures;

class NotifyColorSelectedRunnable implements Runnable {
    final ColorGridDialogFragment dialog;

    NotifyColorSelectedRunnable(ColorGridDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void run() {
        ((ColorDialogCallback) dialog.context).onColorSelected(dialog.prefKey, dialog.selectedColor);
        dialog.dismiss();
    }
}
