package com.ellera.clearview.gestures;

/**
 * Hosts of ColorPickerDialogFragment implement this; title is the value passed to newInstance.
 */
public interface ColorPickedListener {
    public void onColorPicked(String title, int pickedColor);
}
