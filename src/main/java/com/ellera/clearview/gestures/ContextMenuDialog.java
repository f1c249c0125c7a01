package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A list dialog with an optional title. The index of the chosen item goes to the host activity
 * through DialogOptionListener.onOptionChosen; onDismiss is called only when the dialog closes
 * with nothing chosen.
 */
public class ContextMenuDialog extends DialogFragment implements DialogInterface.OnClickListener {

    /** Set once an item has been chosen, so the dismiss that follows is not reported. */
    boolean optionChosen = false;

    static ContextMenuDialog newInstance(String title, String[] items) {
        ContextMenuDialog dialog = new ContextMenuDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("items", items);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (args.getString("title") != null) {
            builder.setTitle(args.getString("title"));
        }
        builder.setItems(args.getStringArray("items"), this);
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        optionChosen = true;
        ((DialogOptionListener) getActivity()).onOptionChosen(which);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (!optionChosen && getActivity() != null) {
            ((DialogOptionListener) getActivity()).onDismiss();
        }
    }
}
