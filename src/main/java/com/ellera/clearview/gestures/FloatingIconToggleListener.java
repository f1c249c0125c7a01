/*
 * Saves the FloatingLaunchIcon switch state, then shows or hides the floating launch icon. Turning
 * it on starts BootService when preview is off; otherwise it tells the running instance to show
 * the icon. Turning it off only changes a running instance, and only when preview is on. The
 * preference is always written before the service is touched.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.CompoundButton;

class FloatingIconToggleListener implements CompoundButton.OnCheckedChangeListener
{
    final QuickStartActivity activity;
    final SharedPreferences.Editor editor;

    FloatingIconToggleListener(QuickStartActivity activity,
                               SharedPreferences.Editor editor)
    {
        this.activity = activity;
        this.editor = editor;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        try
        {
            editor.putBoolean("FloatingLaunchIcon", isChecked);
            editor.apply();

            // QuickStartActivity.context must be the ClearViewGestures application, or this cast
            // throws. Any exception in this block is logged rather than thrown, including one from
            // the BootService.getInstance() calls.
            final boolean previewEnabled = ((ClearViewGestures)QuickStartActivity
                    .context).isPreviewEnabled();

            //Show the floating icon
            if (isChecked)
            {
                if (!previewEnabled)
                {
                    activity.startService(new Intent(QuickStartActivity.context, BootService.class));
                }
                else
                {
                    BootService.getInstance().updateLauncherVisibility(true);
                }
            }
            //Hide the floating icon
            else
            {
                if (previewEnabled)
                {
                    BootService.getInstance().updateLauncherVisibility(false);
                }
            }
        }
        catch (Exception e)
        {
            AppUtils.logException(QuickStartActivity.context, e);
        }
    }
}
