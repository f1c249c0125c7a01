/*
 * Handles the picker's positive button. It passes the static prefKey and the view's selected
 * colour to the host activity, which must implement ColorPickedListener, then resets the shared
 * paint and dismisses the dialog.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.DialogInterface;

class ColorPickerConfirmListener implements DialogInterface.OnClickListener {
    final ColorPickerDialogFragment fragment;
    final Context context;
    
    ColorPickerConfirmListener(final ColorPickerDialogFragment fragment, final Context context){
        this.fragment = fragment;
        this.context = context;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((ColorPickedListener)context).onColorPicked(ColorPickerDialogFragment.prefKey, fragment.colorView.getSelectedColor());
        // Must follow the read above, because getSelectedColor reads the indicator paint that this
        // call sets to null.
        ColorPickerView.resetIndicatorPaint();
        fragment.dismiss();
    }
}
