package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * Keeps the OK button enabled only while the input holds exactly seven characters that match
 * hexPattern.
 */
class HexColorTextWatcher implements TextWatcher {
    final ColorGridDialogFragment dialog;
    final EditText input;
    final GradientDrawable swatch;
    final ImageView icon;

    HexColorTextWatcher(ColorGridDialogFragment dialog, EditText input, GradientDrawable swatch, ImageView icon) {
        this.dialog = dialog;
        this.input = input;
        this.swatch = swatch;
        this.icon = icon;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void afterTextChanged(Editable s) {
        dialog.selectedColor = input.getText().toString();
        int length = dialog.selectedColor.length();
        boolean editValid = false;
        boolean darkColor;
        Button btn = ((AlertDialog)dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);

        // Ensure that the string starts with a #
        if (length == 6 && !dialog.selectedColor.startsWith("#")) {
            // setText below re-enters afterTextChanged with the seven-character string, which
            // validates it; this outer call then validates it again. Example: typing ff0000
            // becomes #ff0000 with the caret at 7.
            length++;
            dialog.selectedColor = "#" + dialog.selectedColor;
            input.setText(dialog.selectedColor);
            // Set the caret to the end of the input
            input.setSelection(length);
        }
        // Six characters that already start with # keep length at 6 and fall to the else branch,
        // disabling OK.
        if (length == 7) {
            dialog.hexMatcher = dialog.hexPattern.matcher(dialog.selectedColor);
            editValid = dialog.hexMatcher.matches();
            // If the color is a valid hex, update the swatch and set the picker
            if (editValid) {
                swatch.setColor(Color.parseColor(dialog.selectedColor));
                dialog.pickerColor = dialog.selectedColor;
                // Set the dots icon appropriately
                darkColor = dialog.isDarkColor(dialog.selectedColor) == 1;
                if (!darkColor) {
                    icon.setImageResource(R.drawable.ic_dots_dark);
                }
                else {
                    icon.setImageResource(R.drawable.ic_dots);
                }
            }
            // Enable the OK button if the string was a valid hex
            btn.setEnabled(editValid);
        }
        else {
            // Automatically disable the OK button if the entry isn't valid
            btn.setEnabled(editValid);
        }
    }
}
