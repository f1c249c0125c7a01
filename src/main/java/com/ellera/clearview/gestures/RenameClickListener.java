package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.view.View;

class RenameClickListener implements View.OnClickListener {
    final RenameGestureDialog parent;
    final AlertDialog dialog;

    RenameClickListener(RenameGestureDialog parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Save the renamed gesture
        // Check if the input was valid
        String gestureName = GestureBuilder.renameEditText.getText().toString().trim();
        // Entries are tab-separated: prefix, name, actionLabel, actionCode, actionArg. An empty
        // trimmed name does nothing and leaves the dialog open.
        String newEntry;

        // Only update if the name was not empty
        if (gestureName.length() > 0) {
            // Check if the name contains \t
            if (AppUtils.stringContains(gestureName, "\t")) {
                // Show the exception toast and discard the gesture
                AppUtils.showToast(GestureBuilder.appContext, parent.getString(R.string.errorInvalidName), true);
            } else {
                // Confirm that the new name doesn't duplicate an existing name
                newEntry = gestureName + '\t' + GestureBuilder.renameEditText.getTag().toString();
                // The current entryName is passed so the gesture is not reported as a duplicate of
                // itself. Error paths leave the dialog open.
                if (AppUtils.isGestureDuplicate(GestureBuilder.appContext, newEntry, GestureBuilder.renamingGesture.entryName)) {
                    // Show the exception toast and discard the gesture
                    AppUtils.showToast(GestureBuilder.appContext, parent.getString(R.string.errorDuplicateGesture), true);
                } else {
                    // Rebuild the entry name and check if it has changed
                    newEntry = GestureBuilder.renamingGesture.prefix + '\t' + newEntry;
                    // An unchanged entry dismisses without calling renameGesture; a change of case
                    // alone is a rename.
                    if (!GestureBuilder.renamingGesture.entryName.equals(newEntry)) {
                        // Update the name of the gesture
                        ((GestureBuilder)parent.activity).renameGesture(newEntry);
                    }
                    dialog.dismiss();
                }
            }
        }
    }
}
