package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

/**
 * Needs GestureBuilder.renamingGesture set before creation, and the host activity must be a
 * GestureBuilder.
 */
public class RenameGestureDialog extends DialogFragment {
    Context activity;

    static RenameGestureDialog newInstance() {
        return new RenameGestureDialog();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        ((GestureBuilder)activity).dismissDialog();
        dialog.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Save the context for later use
        activity = getActivity();

        // Create a dialog box with an EditText input
        View renameView = View.inflate(activity, R.layout.activity_gesture_rename, null);

        // Initialize the input view
        GestureBuilder.renameEditText = renameView.findViewById(R.id.name);
        // Append the existing gesture name to the input box
        GestureBuilder.renameEditText.append(GestureBuilder.renamingGesture.name);
        // Tag the input box with the action data for later regeneration (in case the gesture is resaved)
        GestureBuilder.renameEditText.setTag(GestureBuilder.renamingGesture.actionLabel + '\t' + GestureBuilder.renamingGesture.actionCode + '\t' + GestureBuilder.renamingGesture.actionArg);

        // Create the dialog box
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
        alertBuilder.setTitle(getString(R.string.gestures_rename_title));
        alertBuilder.setNegativeButton(getString(R.string.cancel_action), new CancelRenameClickListener(this));
        // A null listener here, replaced after show(), stops the button from dismissing
        // automatically, so invalid names keep the dialog open.
        alertBuilder.setPositiveButton(getString(R.string.rename_action), null);
        alertBuilder.setView(renameView);
        AlertDialog dlg = alertBuilder.create();
        // getButton returns null until the dialog has been shown, so show() must come first.
        dlg.show();
        Button dlgButton = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        dlgButton.setOnClickListener(new RenameClickListener(this, dlg));
        return dlg;
    }
}
