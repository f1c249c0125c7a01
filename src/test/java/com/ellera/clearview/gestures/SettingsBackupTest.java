/*
 * Robolectric tests for the backup screen, screen 6 of SettingsActivity, driven through
 * SettingsRig: they tap the backup and restore preferences, answer the confirm dialogs and then
 * read the gesture file and the default preferences back. Gestures are added with TestSupport and
 * compared as sets of entry names loaded fresh from the gesture file, so each check reflects what
 * is on disk. A second backup, and a restore over an existing gesture file, both ask for
 * confirmation before they write.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

/** Job 7 of the settings issue: backup and restore of gestures and of settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsBackupTest {

    /**
     * Each whole tab-separated string is stored as the gesture's entry name, which is why
     * Set.of(WEB, MAIL) can be compared with the names read back from the file.
     */
    private static final String WEB = "31\tweb\tOpen the site\t6\thttp://example.com";
    private static final String MAIL = "32\tmail\tOpen mail\t6\thttp://example.com/mail";

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    private static void answer(int button) {
        // The dialog must be showing before its button is clicked; idling afterwards lets the
        // button's handler finish its file work and toast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        SettingsRig.idle();
    }

    private Set<String> gestures() {
        // A new library is loaded from the file each time, so the result shows what the last save
        // or restore wrote rather than any library held in memory.
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(app));
        library.load();
        return new TreeSet<>(library.getGestureEntries());
    }

    private void deleteAllGestures() {
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(app));
        library.load();
        // The names are copied into a TreeSet first so entries can be removed without iterating
        // over the set the library is changing.
        for (String entry : new TreeSet<>(library.getGestureEntries())) {
            library.removeEntry(entry);
        }
        library.save();
    }

    @Test
    public void gesturesBackedUpThenRestored() {
        SettingsActivity screen = SettingsRig.openScreen(6);
        SettingsRig.tap(screen, "Backup");
        // With no gestures saved, Backup only toasts and writes no user backup file.
        assertEquals(app.getString(R.string.prefBackupNoFile), ShadowToast.getTextOfLatestToast());
        assertFalse(AppUtils.userBackupFile.exists());

        TestSupport.addGesture(app, WEB, TestSupport.line());
        SettingsRig.tap(screen, "Backup");
        assertTrue(AppUtils.userBackupFile.exists());
        assertEquals(app.getString(R.string.prefBackupSuccess), ShadowToast.getTextOfLatestToast());

        // A second backup asks before it replaces the first.
        TestSupport.addGesture(app, MAIL, TestSupport.ell());
        SettingsRig.tap(screen, "Backup");
        // BUTTON_POSITIVE confirms replacing the earlier backup, which held only WEB, with one
        // that holds both.
        answer(DialogInterface.BUTTON_POSITIVE);

        deleteAllGestures();
        assertTrue(gestures().isEmpty());
        // Only the user backup exists: restoring asks because a gesture file is there.
        SettingsRig.tap(screen, "Restore");
        // The positive answer lets the restore overwrite the now empty gesture file with the
        // backup holding WEB and MAIL.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Set.of(WEB, MAIL), gestures());
        assertEquals(app.getString(R.string.prefRestoreSuccess), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withBothBackupsTheDialogChoosesUserOrAuto() {
        TestSupport.addGesture(app, WEB, TestSupport.line());
        // The auto backup gets only WEB, the user backup gets WEB and MAIL, so each restore result
        // shows which file was used.
        AppUtils.copyFile(app, AppUtils.getGestureFile(app), AppUtils.autoBackupFile, true);
        TestSupport.addGesture(app, MAIL, TestSupport.ell());
        AppUtils.copyFile(app, AppUtils.getGestureFile(app), AppUtils.userBackupFile, true);
        deleteAllGestures();
        SettingsActivity screen = SettingsRig.openScreen(6);

        SettingsRig.tap(screen, "Restore");
        // The negative button picks the auto backup, hence only WEB; the positive one below picks
        // the user backup, hence both.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Set.of(WEB), gestures());

        SettingsRig.tap(screen, "Restore");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Set.of(WEB, MAIL), gestures());
    }

    @Test
    public void settingsBackedUpThenRestored() {
        // One value of each preference type, int, string, boolean, float and long, so the backup
        // must keep every type.
        SettingsRig.prefs().edit().putInt("AppTheme", 4).putInt("VibrateOnGesture", 120)
                .putString("DrawColor", "#F44336").putBoolean("ShowNotification", true)
                .putFloat("Scale", 1.5f).putLong("Stamp", 7L).commit();
        SettingsActivity screen = SettingsRig.openScreen(6);
        SettingsRig.tap(screen, "BackupSettings");
        assertTrue(SettingsActivity.backupFile.exists());
        assertEquals(app.getString(R.string.prefBackupSuccess), ShadowToast.getTextOfLatestToast());

        SettingsRig.prefs().edit().putInt("AppTheme", 1).putInt("VibrateOnGesture", 0)
                .remove("DrawColor").putBoolean("ShowNotification", false).putString("Other", "x").commit();
        SettingsRig.tap(screen, "RestoreSettings");
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals(4, SettingsRig.prefs().getInt("AppTheme", 0));
        assertEquals(120, SettingsRig.prefs().getInt("VibrateOnGesture", 0));
        assertEquals("#F44336", SettingsRig.prefs().getString("DrawColor", null));
        assertEquals(1.5f, SettingsRig.prefs().getFloat("Scale", 0), 0);
        assertEquals(7L, SettingsRig.prefs().getLong("Stamp", 0));
        // The restore replaces the whole preference set instead of merging, so a key written after
        // the backup is gone.
        assertFalse(SettingsRig.prefs().contains("Other"));
        // Theme, notification and launcher follow the restored settings, with no error shown.
        assertEquals("red", ClearViewGestures.getAppTheme());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The restored ShowNotification true makes the notification with id 2629 appear again.
        assertNotNull(shadowOf(nm).getNotification(2629));
        assertEquals(BootService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.prefRestoreBSettings), ShadowToast.getTextOfLatestToast());

        // A second backup asks before it replaces the first.
        SettingsRig.tap(screen, "BackupSettings");
        // The backup file written above already exists, so this backup asks before replacing it.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(app.getString(R.string.prefBackupSuccess), ShadowToast.getTextOfLatestToast());
    }
}
