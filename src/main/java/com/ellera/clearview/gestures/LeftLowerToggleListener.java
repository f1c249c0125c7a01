/*
 * Saves the LeftLower switch state and keeps the swipe spots service in step. It starts the
 * service when the switch is turned on while gestures are reported disabled, and otherwise
 * refreshes the spot views whenever gestures are enabled.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class LeftLowerToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final QuickStartActivity activity;
    final SharedPreferences.Editor editor;

    LeftLowerToggleListener(QuickStartActivity activity, SharedPreferences.Editor editor)
    {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        editor.putBoolean("LeftLower", isChecked);
        // apply writes asynchronously. Turning the switch off while gestures are disabled does
        // nothing beyond this save.
        editor.apply();

        //Start the swipe spots service
        if (isChecked && !((ClearViewGestures) QuickStartActivity.context).isGesturesEnabled())
        {
            activity.startService(new Intent(QuickStartActivity.context,
                                              SwipeSpotsService.class));
        }
        else if (((ClearViewGestures) QuickStartActivity.context).isGesturesEnabled())
        {
            // Every other case, including unchecking, refreshes the service if it is running.
            SwipeSpotsService.getInstance().refreshSpotViews();
        }
    }
}
