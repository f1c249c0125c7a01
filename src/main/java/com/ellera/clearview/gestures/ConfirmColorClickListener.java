/*
 * On the confirm button, reports the fragment's prefKey and current selectedColor to its context
 * through ColorDialogCallback, then dismisses; the context must implement that interface or the
 * cast throws.
 */
package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class ConfirmColorClickListener implements DialogInterface.OnClickListener {
    final ColorGridDialogFragment fragment;

    ConfirmColorClickListener(ColorGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((ColorDialogCallback)fragment.context).onColorSelected(fragment.prefKey, fragment.selectedColor);
        fragment.dismiss();
    }
}
