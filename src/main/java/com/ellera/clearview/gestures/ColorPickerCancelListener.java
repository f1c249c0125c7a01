/*
 * Handles the picker's negative button. It first nulls the shared indicator paint, so that the
 * next ColorPickerView starts from its own initial colour, and then dismisses the dialog.
 */
package com.ellera.clearview.gestures;

import android.content.DialogInterface;

class ColorPickerCancelListener implements DialogInterface.OnClickListener {

    final ColorPickerDialogFragment fragment;
    
    ColorPickerCancelListener(final ColorPickerDialogFragment fragment){
        this.fragment = fragment;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ColorPickerView.resetIndicatorPaint();
        fragment.dismiss();
    }    
}
