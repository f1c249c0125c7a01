/*
 * Handles the Restore preference with one of four outcomes. It confirms a restore when both backup
 * files exist, confirms overwriting current gesture data with the automatic backup, restores that
 * backup directly when no gesture file exists, or shows a no-file toast. Returning false leaves
 * default click handling in place.
 */
package com.ellera.clearview.gestures;

import android.preference.Preference;

class RestorePreferenceListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity.HeadersFragment fragment;

    RestorePreferenceListener(SettingsActivity.HeadersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        if (preference.getKey().equalsIgnoreCase("Restore"))
        {
            //Restore from the backup files
            if (AppUtils.userBackupFile.exists() && AppUtils.autoBackupFile.exists())
            {
                // With both the user and automatic backups present, the choice goes to a
                // confirmation dialog recorded in the static pendingDialogTag.
                SettingsActivity.pendingDialogTag = "dlgConfirmRestoreGesture";
                ConfirmDialogFragment.newInstance(R.string.prefRestoreFileDlgTitle, R.string.prefRestoreFileDlgMessage, R.string.prefRestoreFileDlgPositive, R.string.prefRestoreFileDlgNegative).show(SettingsActivity.fragmentManager, SettingsActivity.pendingDialogTag);
            }
            //Restore from the automatic backup
            else if (AppUtils.hasBackup())
            {
                //Overwrite current data
                if (AppUtils.getGestureFile(SettingsActivity.appInstance).exists())
                {
                    // Existing gesture data would be overwritten, so confirmation is asked first.
                    // With no gesture file, the automatic backup is restored without asking.
                    SettingsActivity.pendingDialogTag = "dlgConfirmRestoreGestureData";
                    ConfirmDialogFragment.newInstance(R.string.prefRestoreDlgTitle, R.string.prefRestoreDlgMessage, R.string.prefRestoreDlgPositive, R.string.prefRestoreDlgNegative).show(SettingsActivity.fragmentManager, SettingsActivity.pendingDialogTag);
                }
                //Restore from gesture database backup
                else
                {
                    AppUtils.restoreAutoBackup(SettingsActivity.appInstance);
                }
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
