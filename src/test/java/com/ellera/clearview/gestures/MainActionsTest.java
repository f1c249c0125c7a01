/*
 * Runs single actions through GesturesActivity.runAction and AppUtils.performGestureAction and
 * checks the device state they change: the five toggles, the torch service with its notification,
 * and named tasks sent to TaskerStandIn's receiver. Each action is one line of five tab-separated
 * fields. setUp clears the gestures, mounts external storage, makes AsyncTask work run inline,
 * skips the first-run screens and turns AutoHide off, so the main screen stays open between
 * actions.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8 of the main-screen issue: toggles, the torch and Tasker tasks. */
@RunWith(RobolectricTestRunner.class)
public class MainActionsTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.resetGestures();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainScreenTest.pastFirstRun(prefs);
        // With AutoHide off, running an action does not finish the screen, so several actions can
        // run on one activity.
        prefs.edit().putBoolean("AutoHide", false).commit();
    }

    private static String toggle(int code) {
        // Puts 4 in the fourth field, which selects a toggle here, and the toggle code in the
        // fifth; code 5 gives the fields 1, Toggle, Toggle, 4, 5.
        return "1\tToggle\tToggle\t4\t" + code;
    }

    /** Codes 0-3 and 5 are Bluetooth, ringer, rotation, timeout and Wi-Fi on the screen and the overlay alike. */
    @Test
    public void toggleCodesFollowLabelOrder() {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each setting starts from a known value so the two rounds can be traced: Bluetooth off,
        // ringer normal, auto-rotate 0, timeout 30000 ms and Wi-Fi off.
        shadowOf(bluetooth).setEnabled(false);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        wifi.setWifiEnabled(false);
        GesturesActivity activity = MainScreenTest.launch();

        for (int code : new int[] {0, 1, 2, 3, 5}) {
            activity.runAction(toggle(code));
            MainScreenTest.idle(50);
        }
        assertTrue(bluetooth.isEnabled());
        // The ringer steps rather than flips: normal becomes vibrate here, and vibrate becomes
        // silent in the second round.
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // The timeout steps up as well: 30000 ms becomes 60000 ms here and 120000 ms after the
        // second round.
        assertEquals(60000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertTrue(wifi.isWifiEnabled());
        // Wi-Fi ran last, so the latest toast is its "on" message.
        assertEquals(app.getString(R.string.togglesWifiOn), ShadowToast.getTextOfLatestToast());

        // The swipe spots and gesture pad path (GestureActionTask) flips the same settings back.
        for (int code : new int[] {0, 1, 2, 3, 5}) {
            AppUtils.performGestureAction(app, toggle(code), false, false, 0);
        }
        MainScreenTest.idle(50);
        assertFalse(bluetooth.isEnabled());
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(120000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, -1));
        assertFalse(wifi.isWifiEnabled());

        // With toggle toasts hidden in the settings, the main screen flips Wi-Fi silently.
        prefs.edit().putBoolean("HideTogglesToasts", true).commit();
        // The screen is relaunched after markSettingsChanged so it reads HideTogglesToasts; the
        // toasts are reset so an older toast cannot break the null check.
        GesturesActivity.markSettingsChanged();
        activity = MainScreenTest.launch();
        ShadowToast.reset();
        activity.runAction(toggle(5));
        MainScreenTest.idle(50);
        assertTrue(wifi.isWifiEnabled());
        assertNull("toggle toasts hidden", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void torchOnThenOffFromItsNotification() {
        // Both camera features are declared present before the torch toggle, code 4, runs.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        GesturesActivity activity = MainScreenTest.launch();
        activity.runAction(toggle(4));
        MainScreenTest.idle(50);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TorchService.class.getName(), start.getComponent().getClassName());

        // Robolectric only records started services, so the intent is handed to a built
        // IntentService and handled directly.
        Robolectric.buildIntentService(TorchService.class, start).create().handleIntent();
        MainScreenTest.idle(50);

        // TorchService keeps the open camera in a static field; while lit, the camera is in torch
        // flash mode with its preview running.
        Camera camera = TorchService.camera;
        assertNotNull(camera);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertTrue(shadowOf(camera).isPreviewing());
        assertEquals(app.getString(R.string.togglesTorchOn), ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(2626);
        assertNotNull(notification);

        // The notification's content intent carries the intent a tap would send; handling it turns
        // the torch off, which releases the camera, clears the field and cancels the notification.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildIntentService(TorchService.class, tap).create().handleIntent();
        MainScreenTest.idle(50);

        assertTrue(shadowOf(camera).isReleased());
        assertNull(TorchService.camera);
        assertNull(shadowOf(nm).getNotification(2626));
        assertEquals(app.getString(R.string.togglesTorchOff), ShadowToast.getTextOfLatestToast());

        // A camera without a flash is let go at once.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
        // With the flash reported missing, handling the intent leaves both the service field and
        // the application's camera null.
        Robolectric.buildIntentService(TorchService.class, tap).create().handleIntent();
        assertNull(TorchService.camera);
        assertNull(((ClearViewGestures) app).getCamera());
    }

    @Test
    public void taskerRunsTheNamedTask() {
        // The receiver records every task name it is asked to run, and Night mode and Backup are
        // the tasks it reports as existing.
        TaskerStandIn.Receiver tasker = TaskerStandIn.install(app, "Night mode", "Backup");
        shadowOf(app).grantPermissions(TaskerChecker.PERMISSION_RUN_TASKS);
        TestSupport.addGesture(app, "1\tBackup\tBackup\t5\tbackup", TestSupport.line());
        GesturesActivity activity = MainScreenTest.launch();

        // Drawing the line stroke runs the matching gesture, and the task name sent is the fifth
        // field exactly, lower case included.
        MainScreenTest.draw(activity.gestureOverlay, TestSupport.line());

        assertEquals("backup", tasker.tasksRun.get(0));
        // Exactly one task runs, so drawing the gesture does not send it twice.
        assertEquals(1, tasker.tasksRun.size());
    }

    @Test
    public void actionDataOfFewerThanFiveFieldsIsRefused() {
        GesturesActivity activity = MainScreenTest.launch();
        // With only four tab-separated fields, the action is refused with a toast instead of being
        // run.
        activity.runAction("1\tOld\tOld\t4");
        MainScreenTest.idle(50);
        assertEquals("Invalid action data", ShadowToast.getTextOfLatestToast());
    }

    /** A Tasker state that stops the task is told in a toast; so is a task Tasker lacks. Neither is sent. */
    @Test
    public void taskerProblemsAreToldAndSendNothing() {
        GesturesActivity activity = MainScreenTest.launch();
        String task = "1\tBackup\tBackup\t5\tBackup";
        // The receiver knows only Night mode, so even once the permission is granted the Backup
        // task is reported as missing.
        TaskerStandIn.Receiver tasker = TaskerStandIn.install(app, "Night mode");

        // This first run happens before PERMISSION_RUN_TASKS is granted, which gives the
        // no-permission toast.
        activity.runAction(task);
        MainScreenTest.idle(50);
        assertEquals(app.getString(R.string.taskerStatutsNoPerm), ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(TaskerChecker.PERMISSION_RUN_TASKS);
        activity.runAction(task);
        MainScreenTest.idle(50);
        assertEquals(app.getString(R.string.taskerNoTaskFound, "Backup"), ShadowToast.getTextOfLatestToast());
        // Neither problem sent a task to the receiver.
        assertTrue(tasker.tasksRun.isEmpty());
    }
}
