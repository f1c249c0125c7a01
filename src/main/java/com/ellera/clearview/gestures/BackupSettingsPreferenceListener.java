/*
 * Reacts to clicks on the preference keyed BackupSettings, compared ignoring case, by asking
 * SettingsActivity to confirm a settings backup, where true selects backup; returning false leaves
 * default click handling in place.
 */
package com.ellera.clearview.gestures;

import android.preference.Preference;

class BackupSettingsPreferenceListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity.HeadersFragment fragment;

    BackupSettingsPreferenceListener(SettingsActivity.HeadersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if (preference.getKey().equalsIgnoreCase("BackupSettings"))
        {
            SettingsActivity.confirmBackupOrRestore(true);
        }
        return false;
    }
}
