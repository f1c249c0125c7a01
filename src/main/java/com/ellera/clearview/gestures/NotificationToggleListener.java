/*
 * Saves the ShowNotification switch state and then immediately shows or hides the notification
 * through the application object.
 */
package com.ellera.clearview.gestures;

import android.content.SharedPreferences;
import android.widget.CompoundButton;

class NotificationToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final QuickStartActivity activity;
    final SharedPreferences.Editor editor;

    NotificationToggleListener(QuickStartActivity activity, SharedPreferences.Editor editor)
    {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // QuickStartActivity.context must be the ClearViewGestures application instance, or the
        // casts below throw ClassCastException.
        editor.putBoolean("ShowNotification", isChecked);
        editor.apply();

        //Show the notification
        if (isChecked)
        {
            ((ClearViewGestures)QuickStartActivity.context).showNotification();
        }
        //Dismiss or destroy the notification
        else
        {
            ((ClearViewGestures)QuickStartActivity.context).hideNotification();
        }
    }
}
