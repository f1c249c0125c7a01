package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A yes/no dialog. The four string ids (title, message, positive, negative) come from the
 * arguments; the host activity is told of the pressed button through DialogConfirmListener.
 * Back or a tap outside closes the dialog without calling the host.
 */
public class ConfirmDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    static ConfirmDialogFragment newInstance(int title, int message, int positive, int negative) {
        ConfirmDialogFragment dialog = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putInt("title", title);
        args.putInt("message", message);
        args.putInt("positive", positive);
        args.putInt("negative", negative);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt("title"))
                .setMessage(args.getInt("message"))
                .setPositiveButton(args.getInt("positive"), this)
                .setNegativeButton(args.getInt("negative"), this)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            ((DialogConfirmListener) getActivity()).onDialogPositive();
        } else {
            ((DialogConfirmListener) getActivity()).onDialogNegative();
        }
    }
}
