/*
 * Starts a settings restore from the RestoreSettings preference only when SettingsActivity's
 * backup file exists. The key is compared ignoring case, and the method always returns false,
 * leaving default click handling to run.
 */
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
        // Clicks on any other key do nothing here.
        if (preference.getKey().equalsIgnoreCase("RestoreSettings"))
        {
            //Check for a restore file
            if (SettingsActivity.backupFile.exists())
            {
                // false selects restore. Without backupFile a toast is shown instead.
                SettingsActivity.confirmBackupOrRestore(false);
            }
            else
            {
                AppUtils.showToast(SettingsActivity.appInstance,
                                       SettingsActivity.appInstance.getString(R
                                                                               .string.prefRestoreNoFile),
                                       true);
            }
        }

        return false;
    }
}
