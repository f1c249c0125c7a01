package com.ellera.clearview.gestures;

/**
 * Implemented by the activities that show a ContextMenuDialog. onOptionChosen gets the index of
 * the chosen item; onDismiss comes only when the dialog closes without a choice.
 */
interface DialogOptionListener {
    void onOptionChosen(int index);

    void onDismiss();
}
