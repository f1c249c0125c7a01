/*
 * Contract that a colour dialog's host implements to receive the chosen hex colour for a
 * preference key, or a cancel.
 */
package com.ellera.clearview.gestures;

public interface ColorDialogCallback {
    void onColorSelected(String prefKey, String hexColor);
    void onCancelled();
}
