/*
 * Swaps the colour grid dialog for the full colour picker by opening a picker fragment seeded with
 * the dialog's pickerColor and button ids, then dismissing the grid dialog.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.graphics.Color;

class ShowColorPickerRunnable implements Runnable {
    final ColorPickerClickListener owner;

    ShowColorPickerRunnable(ColorPickerClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        try {
            // A null pickerColor falls back to the fixed default; a malformed string makes
            // parseColor throw, which skips the picker, but the grid dialog is still dismissed.
            final int color = owner.dialog.pickerColor != null ? Color.parseColor(owner.dialog.pickerColor) : Color.parseColor("#2196F3");
            ColorPickerDialogFragment.newInstance(owner.dialog.prefKey, color, owner.positiveId, owner.negativeId).show(((Activity)owner.dialog.context).getFragmentManager(), "ColorPicker");
        } catch (Exception ex) {
            AppUtils.logException(owner.dialog.context, ex);
        }
        owner.dialog.dismiss();
    }
}
