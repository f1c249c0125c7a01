package com.ellera.clearview.gestures;

import android.preference.Preference;

/**
 * Backs up gestures. It shows a toast when there is no gesture file and asks first if a user
 * backup would be overwritten. Otherwise it backs up at once.
 */
class BackupPreferenceListener implements Preference.OnPreferenceClickListener
{
    final SettingsActivity.HeadersFragment fragment;

    BackupPreferenceListener(SettingsActivity.HeadersFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        // The key is matched ignoring case, and other keys do nothing.
        if (preference.getKey().equalsIgnoreCase("Backup"))
        {
            //No gestures set, nothing to back up
            if (!AppUtils.getGestureFile(SettingsActivity.appInstance).exists())
            {
                AppUtils.showToast(SettingsActivity.appInstance,
                                       SettingsActivity.appInstance.getString(R
                                                                               .string.prefBackupNoFile),
                                       true);
            }
            //A user backup file already exists, warn about overwriting...
            else if (AppUtils.userBackupFile.exists())
            {
                // pendingDialogTag is set on SettingsActivity before showing, and the dialog is shown
                // under that same tag.
                SettingsActivity.pendingDialogTag = "dlgConfirmBackupGesture";
                ConfirmDialogFragment.newInstance(R.string.prefBackupDlgTitle,
                                                         R.string.prefBackupGDlgMessage,
                                                         R
                                                                 .string.prefBackupDlgPositive,
                                                         R.string.prefBackupDlgNegative).show(SettingsActivity.fragmentManager, SettingsActivity.pendingDialogTag);
            }
            //Back up the gestures
            else
            {
                SettingsActivity.backupGestures();
            }
        }
        // Returning false leaves the click unhandled, so default preference handling still runs.
        return false;
    }
}
