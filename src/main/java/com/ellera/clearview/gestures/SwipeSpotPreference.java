/*
 * Builds the spot's choice list each time the dialog opens and writes the choice straight to
 * shared preferences. onPrepareDialogBuilder fills actionValues in step with the labels and ticks
 * the current choice. onClick turns a list tap into a positive close. onDialogClosed then stores
 * the on/off flag and, unless off was picked, the action. Because clickedIndex is reset on every
 * open, closing without a tap changes nothing.
 */
package com.ellera.clearview.gestures;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.gesture.GestureLibrary;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import java.util.Arrays;

/**
 * One swipe spot. The dialog lists: off, the gesture drawer, the gestures pad, then every gesture
 * by name. Picking one stores the spot's on/off under its key and its action under key + "Action":
 * DEFAULT, GESTURESPAD or the gesture's id (field 0). Off keeps the last action.
 */
public class SwipeSpotPreference extends DialogPreference {
    /**
     * Same order and length as the labels, so a clicked index maps straight to its stored action.
     * null marks the off row.
     */
    private String[] actionValues;
    /**
     * -1 means no item was tapped in the dialog that is open now.
     */
    private int clickedIndex = -1;

    public SwipeSpotPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);

        // Sorted by gesture name (field 1), as the gesture pad screen lists them.
        GestureLibrary library = AppUtils.loadGestureLibrary(getContext(), false);
        String[] gestures = library.getGestureEntries().toArray(new String[0]);
        for (int i = 0; i < gestures.length; i++) {
            // Putting the name and a tab in front makes Arrays.sort order the entries by name. The
            // sort is case-sensitive, so names starting in uppercase come before lowercase ones.
            gestures[i] = AppUtils.splitActionData(gestures[i])[1] + "\t" + gestures[i];
        }
        Arrays.sort(gestures);

        String[] labels = new String[gestures.length + 3];
        actionValues = new String[gestures.length + 3];
        labels[0] = getContext().getString(R.string.prefSwipeSummaryDisable);
        actionValues[0] = null;
        labels[1] = "Gesture Drawer";
        actionValues[1] = "DEFAULT";
        labels[2] = "Gestures Pad";
        actionValues[2] = "GESTURESPAD";
        for (int i = 0; i < gestures.length; i++) {
            // With the name put in front, field 0 is the name and field 1 the gesture's id.
            String[] gesturePart = AppUtils.splitActionData(gestures[i]);
            labels[i + 3] = gesturePart[0];
            actionValues[i + 3] = gesturePart[1];
        }

        // The current choice is ticked; an action that is no longer in the list ticks nothing.
        int checkedIndex = -1;
        if (!getPersistedBoolean(false)) {
            checkedIndex = 0;
        } else {
            String action = getSharedPreferences().getString(getKey() + "Action", "DEFAULT");
            // The loop starts at 1 because index 0 holds null. A missing Action key falls back to
            // DEFAULT, which is index 1.
            for (int i = 1; i < actionValues.length; i++) {
                if (actionValues[i].equals(action)) {
                    checkedIndex = i;
                    break;
                }
            }
        }
        // Cleared on every open, so a tap from an earlier dialog cannot be saved again.
        clickedIndex = -1;
        builder.setSingleChoiceItems(labels, checkedIndex, this);
        // A choice closes the dialog, so there is no OK button.
        builder.setPositiveButton(null, null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0) {
            // A list item: save it as if OK had been pressed.
            clickedIndex = which;
            // Passing this on as a positive click makes onDialogClosed receive positiveResult
            // true. A list tap does not close the dialog by itself, so it is then dismissed here.
            super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            dialog.dismiss();
        } else {
            super.onClick(dialog, which);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        // shouldPersist skips the write when the preference has no key or is not persistent.
        if (positiveResult && clickedIndex >= 0 && shouldPersist()) {
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            if (actionValues[clickedIndex] == null) {
                editor.putBoolean(getKey(), false);
            } else {
                editor.putBoolean(getKey(), true);
                editor.putString(getKey() + "Action", actionValues[clickedIndex]);
            }
            editor.apply();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getBoolean(index, false);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // On restore nothing is read here, because the dialog and onDialogClosed read the stored
        // values directly.
        if (!restoreValue) {
            persistBoolean((Boolean) defaultValue);
        }
    }
}
