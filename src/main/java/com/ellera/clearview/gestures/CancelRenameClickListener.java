/*
 * On the rename dialog's cancel button, calls dismissDialog on the owning activity, which must be
 * a GestureBuilder for the cast to work, then dismisses the fragment.
 */
package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class CancelRenameClickListener implements DialogInterface.OnClickListener {
    final RenameGestureDialog parent;

    CancelRenameClickListener(RenameGestureDialog parent) {
        this.parent = parent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((GestureBuilder)parent.activity).dismissDialog();
        parent.dismiss();
    }
}
