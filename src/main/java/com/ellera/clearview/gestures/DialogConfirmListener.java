package com.ellera.clearview.gestures;

/**
 * Implemented by the activities that show a ConfirmDialogFragment; the dialog calls its host
 * through it when one of its two buttons is pressed.
 */
interface DialogConfirmListener {
    void onDialogPositive();

    void onDialogNegative();
}
