/*
 * On the cancel button, tells the fragment's context that picking was cancelled, then dismisses
 * the fragment; the context must implement ColorDialogCallback or the cast throws.
 */
package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class CancelColorClickListener implements DialogInterface.OnClickListener {
    final ColorGridDialogFragment fragment;

    CancelColorClickListener(ColorGridDialogFragment fragment) {
        this.fragment = fragment;
    }

    public void onClick(DialogInterface dialog, int which) {
        ((ColorDialogCallback)fragment.context).onCancelled();
        fragment.dismiss();
    }
}
