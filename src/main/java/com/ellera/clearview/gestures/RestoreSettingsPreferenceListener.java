package com.ellera.clearview.gestures;

import android.preference.Preference;

class RestoreSettingsPreferenceListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity.HeadersFragment fragment;

    RestoreSettingsPreferenceListener(SettingsActivity.HeadersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // The key is matched ignoring case.
        if (preference.getKey().equalsIgnoreCase("RestoreSettings"))
        {
            //Check for a restore file
            if (SettingsActivity.settingsBackupFile.exists())
            {
                // false selects restore. Without settingsBackupFile a toast is shown instead.
                SettingsActivity.backupOrRestoreSettings(false);
            }
            else
            {
                AppUtils.showToast(SettingsActivity.context,
                                       SettingsActivity.context.getString(R
                                                                               .string.prefRestoreNoFile),
                                       true);
            }
        }

        return false;
    }
}
