package com.ellera.clearview.gestures;

/**
 * Hosts of ColorPickerDialogFragment implement this; prefKey is the value passed to newInstance.
 */
public interface ColorPickedListener {
    public void onColorPicked(String prefKey, int pickedColor);
}
