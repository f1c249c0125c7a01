/*
 * Opens GesturesActivity as the launcher does and exercises the main screen: the first-run
 * screens, the notice with Add and Restore, and strokes on the overlay that run an action, offer a
 * choice or miss. It also covers the icons and the menu, and restoring from backups. The static
 * helpers launch, idle, draw, pastFirstRun and installApp are shared with MainActionsTest.
 * Gestures are stored through TestSupport and read back from the app's gesture file. setUp clears
 * them and runs AsyncTask background work inline while the results still wait on the main looper,
 * so the tests idle the looper after each step.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 1-5 of the main-screen issue: open the screen, draw and run, choose, miss, buttons and menu. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.resetGestures();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // LoadGesturesTask's background work runs at once; its result still goes through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms, running every message due in that span, delayed
        // posts included.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the main screen as the launcher does, with the window focused, and lets it settle. */
    static GesturesActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), GesturesActivity.class);
        // Setup alone leaves the window unfocused, so focus is given as on a real launch; the
        // one-second idle lets the gesture-loading result posted to the looper arrive before the
        // test inspects the screen.
        GesturesActivity activity = Robolectric.buildActivity(GesturesActivity.class, intent)
                .setup().windowFocusChanged(true).get();
        idle(1000);
        return activity;
    }

    /** Not a first run: no quick start or help screen. */
    static void pastFirstRun(SharedPreferences prefs) {
        // commit() is synchronous, so the screen launched next already sees both flags as false.
        prefs.edit().putBoolean("QuickStart", false).putBoolean("FirstRun", false).commit();
    }

    /** Draws the gesture's first stroke on the overlay as a finger would. */
    static void draw(GestureOverlayView overlay, Gesture gesture) {
        ArrayList<GesturePoint> points = new ArrayList<>();
        float[] xy = gesture.getStrokes().get(0).points;
        long down = android.os.SystemClock.uptimeMillis();
        // xy holds x, y pairs: the first pair is DOWN, the last is UP and the rest are MOVE, each
        // 8 ms per float index later. Seven points give 14 floats, so index 0 is DOWN, indices 2
        // to 10 are MOVE at 16 to 80 ms and index 12 is UP at 96 ms. A single point gives only
        // DOWN.
        for (int i = 0; i + 1 < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i + 2 >= xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 8L, action, xy[i], xy[i + 1], 0));
        }
        // The idle lets the overlay's recognition result reach the activity before the caller
        // checks it.
        idle(100);
    }

    /** A vertical line from bottom to top: does not match line(). */
    static Gesture upward() {
        // Seven points at x 150, with y falling from 300 to 0 in steps of 50.
        return TestSupport.stroke(150, 300, 150, 250, 150, 200, 150, 150, 150, 100, 150, 50, 150, 0);
    }

    /** An installed app with a launcher activity. */
    static ComponentName installApp(String pkg) {
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registering the activity together with a MAIN/LAUNCHER filter lets the package manager
        // resolve a launch intent for pkg.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
        return main;
    }

    /** A gesture backup file holding one entry. */
    static void writeBackup(File file, String entry, Gesture gesture) {
        // The parent directories are created first so that save() has somewhere to write, and the
        // assert stops the test if writing fails.
        file.getParentFile().mkdirs();
        GestureLibrary library = GestureLibraries.fromFile(file);
        library.addGesture(entry, gesture);
        assertTrue(library.save());
    }

    /** The entries of the app's gesture library file. */
    static List<String> savedEntries() {
        // A new library loaded from the file reads what is on disk rather than anything the
        // activity holds, and the entries are copied into a list so they can be compared with
        // equals.
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(RuntimeEnvironment.getApplication()));
        library.load();
        return new ArrayList<>(library.getGestureEntries());
    }

    static AlertDialog shownDialog(GesturesActivity activity, String tag) {
        // Asserting that the fragment exists under the tag turns a missing dialog into a readable
        // failure instead of a NullPointerException.
        DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shown", fragment);
        return (AlertDialog) fragment.getDialog();
    }

    private Intent nextActivity() {
        // Returns and removes the next started activity, or null when none is queued.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void firstRunWithoutGesturesShowsNoticeAndAdd() {
        GesturesActivity activity = launch();

        // With no flags set the launch counts as a first run: BootService starts, and quick start
        // and help open in no fixed order, hence the contains checks.
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        List<String> started = List.of(nextActivity().getComponent().getClassName(),
                nextActivity().getComponent().getClassName());
        assertTrue(started.contains(QuickStartActivity.class.getName()));
        assertTrue(started.contains(HelpActivity.class.getName()));
        // QuickStart is already false after this launch, so quick start appears only once.
        assertFalse(prefs.getBoolean("QuickStart", true));

        assertEquals(app.getString(R.string.noGestures), activity.notifyView.getText().toString());
        assertEquals(View.VISIBLE, activity.notifyView.getVisibility());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
        assertEquals("no backup, no Restore", View.GONE, activity.restoreButton.getVisibility());
        // With no gestures the overlay is disabled and only Add shows; Restore stays gone because
        // no backup exists.
        assertFalse(activity.gestureOverlay.isEnabled());
    }

    @Test
    public void restoreButtonOnlyWithBackup() {
        pastFirstRun(prefs);
        writeBackup(AppUtils.autoBackupFile, "1\tLine\tLine\t6\thttp://example.com", TestSupport.line());

        GesturesActivity activity = launch();

        // pastFirstRun keeps quick start and help from opening, so no activity is queued, and the
        // auto backup alone is enough to show Restore.
        assertNull(nextActivity());
        assertEquals(View.VISIBLE, activity.addButton.getVisibility());
        assertEquals(View.VISIBLE, activity.restoreButton.getVisibility());
    }

    @Test
    public void strokeRunsMatchingAppAndCloses() {
        pastFirstRun(prefs);
        ComponentName target = installApp("com.example.target");
        // The line gesture launches the target package by name, while upward opens a site, so
        // drawing the line must pick only the first gesture.
        TestSupport.addGesture(app, "1\tTarget\tTarget\t0\tcom.example.target", TestSupport.line());
        TestSupport.addGesture(app, "2\tSite\tSite\t6\thttp://example.com", upward());
        GesturesActivity activity = launch();
        assertTrue(activity.gestureOverlay.isEnabled());
        assertEquals(View.GONE, activity.addButton.getVisibility());
        // The icons come in drawn in full, not with an image alpha of 1 of 255.
        assertEquals(View.VISIBLE, activity.gesturesIcon.getVisibility());
        // 255 is full opacity, and both icons must keep it once the screen has settled.
        assertEquals(255, activity.gesturesIcon.getImageAlpha());
        assertEquals(255, activity.settingsIcon.getImageAlpha());

        draw(activity.gestureOverlay, TestSupport.line());

        Intent started = nextActivity();
        assertNotNull("app launched", started);
        assertEquals(target, started.getComponent());
        assertEquals(app.getString(R.string.gestureDetailLaunchApp) + "Target", ShadowToast.getTextOfLatestToast());
        // AutoHide is left at its default here, and that default finishes the screen after the app
        // starts.
        assertTrue("AutoHide closes the screen", activity.isFinishing());
    }

    @Test
    public void builtInPayloadsOpenSystemPages() {
        pastFirstRun(prefs);
        prefs.edit().putBoolean("AutoHide", false).commit();
        GesturesActivity activity = launch();

        // Each line has a different value in its fourth field, and AutoHide is off, so the screen
        // must still be open after all three.
        activity.runAction("1\tWifi\tWi-Fi settings\t1\t<>102");
        idle(50);
        assertEquals("android.settings.WIFI_SETTINGS", nextActivity().getAction());

        activity.runAction("2\tDial\tDial pad\t2\t<>52");
        idle(50);
        assertEquals(Intent.ACTION_DIAL, nextActivity().getAction());

        activity.runAction("3\tMail\tMail\t3\t5551234");
        idle(50);
        // The fifth field becomes the number of an sms: URI, so 5551234 gives sms:5551234.
        assertEquals("sms:5551234", nextActivity().getDataString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void closeMatchesOfferAChoice() {
        pastFirstRun(prefs);
        installApp("com.example.a");
        ComponentName b = installApp("com.example.b");
        TestSupport.addGesture(app, "1\tAlpha\tAlpha\t0\tcom.example.a", TestSupport.line());
        TestSupport.addGesture(app, "2\tCall: Beta\tBeta\t0\tcom.example.b", TestSupport.line());
        GesturesActivity activity = launch();

        // Both gestures share the line shape, so both match and the screen shows a list dialog
        // instead of running either.
        draw(activity.gestureOverlay, TestSupport.line());
        assertNull("nothing runs before the choice", nextActivity());
        AlertDialog dialog = shownDialog(activity, "dlgGestureMatches");
        ListView list = dialog.getListView();
        assertEquals(2, list.getAdapter().getCount());

        // The order of the rows is not fixed, so the Beta row is found by its text before it is
        // clicked.
        int beta = "Call: Beta".equals(list.getAdapter().getItem(0)) ? 0 : 1;
        list.performItemClick(null, beta, beta);
        idle(100);

        assertEquals(b, nextActivity().getComponent());
    }

    @Test
    public void backOnMatchesDialogRunsNothing() {
        pastFirstRun(prefs);
        installApp("com.example.a");
        TestSupport.addGesture(app, "1\tAlpha\tAlpha\t0\tcom.example.a", TestSupport.line());
        TestSupport.addGesture(app, "2\tBeta\tBeta\t0\tcom.example.a", TestSupport.line());
        GesturesActivity activity = launch();

        draw(activity.gestureOverlay, TestSupport.line());
        // Back cancels the dialog; after the long idle nothing has run, the screen is still open
        // and the message view is visible again.
        shownDialog(activity, "dlgGestureMatches").onBackPressed();
        idle(1000);

        assertNull(nextActivity());
        assertFalse(activity.isFinishing());
        assertEquals("the message comes back", View.VISIBLE, activity.messageView.getVisibility());
    }

    @Test
    public void fourthMissOffersLowerThreshold() {
        pastFirstRun(prefs);
        TestSupport.addGesture(app, "1\tLine\tLine\t6\thttp://example.com", TestSupport.line());
        GesturesActivity activity = launch();

        // Each of the first three misses only shows the no-match notice, and no threshold dialog
        // exists yet.
        for (int miss = 1; miss <= 3; miss++) {
            draw(activity.gestureOverlay, upward());
            assertEquals(app.getString(R.string.noGestureMatch), activity.notifyView.getText().toString());
        }
        assertNull(activity.getFragmentManager().findFragmentByTag("dlgConfirmReduceThreshold"));
        // The fourth miss brings up the dialog that offers a lower match threshold, and nothing is
        // launched.
        draw(activity.gestureOverlay, upward());
        assertNull(nextActivity());

        shownDialog(activity, "dlgConfirmReduceThreshold").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);

        // Confirming stores GestureMatch as 10; the default of 20 in the read makes the check fail
        // if the key was never written.
        assertEquals(10, prefs.getInt("GestureMatch", 20));
    }

    @Test
    public void buttonsIconsAndMenuOpenTheirScreens() {
        pastFirstRun(prefs);
        GesturesActivity activity = launch();

        activity.addButton.performClick();
        assertEquals(GestureCreate.class.getName(), nextActivity().getComponent().getClassName());
        activity.gesturesIcon.performClick();
        assertEquals(GestureBuilder.class.getName(), nextActivity().getComponent().getClassName());
        activity.settingsIcon.performClick();
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Each menu item opens the same screen as its button or icon, and help from the menu
        // passes HELP 1.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_gestures));
        assertEquals(GestureBuilder.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_settings));
        assertEquals(SettingsActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_help));
        Intent help = nextActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(1, help.getIntExtra("HELP", 0));
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_rate));
        assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
        assertTrue(shadowOf(activity).clickMenuItem(R.id.action_share));
        Intent share = nextActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps a text intent in a chooser, and that text must carry the package name.
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT)
                .contains("com.example.clearview.gestures"));
    }

    @Test
    public void restoreWithBothBackupsAsksWhich() {
        pastFirstRun(prefs);
        String user = "1\tUser\tUser\t6\thttp://user.example.com";
        String auto = "2\tAuto\tAuto\t6\thttp://auto.example.com";
        writeBackup(AppUtils.userBackupFile, user, TestSupport.line());
        writeBackup(AppUtils.autoBackupFile, auto, TestSupport.ell());
        GesturesActivity activity = launch();

        // Back (and so a tap outside) restores nothing.
        activity.restoreButton.performClick();
        idle(100);
        shownDialog(activity, "dlgConfirmRestoreGesture").onBackPressed();
        idle(100);
        // Back leaves the gesture file empty, so cancelling the dialog restores nothing.
        assertTrue(savedEntries().isEmpty());

        // The negative button restores the auto backup.
        activity.restoreButton.performClick();
        idle(100);
        shownDialog(activity, "dlgConfirmRestoreGesture").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(1000);
        assertEquals(List.of(auto), savedEntries());

        // The positive button restores the user backup; the screen then takes strokes.
        activity.restoreButton.performClick();
        idle(100);
        shownDialog(activity, "dlgConfirmRestoreGesture").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(1000);
        // A restore replaces the library rather than adding to it, so after the auto backup and
        // then the user backup only the user entry remains.
        assertEquals(List.of(user), savedEntries());
        // Once gestures exist the overlay takes strokes and Add hides.
        assertTrue(activity.gestureOverlay.isEnabled());
        assertEquals(View.GONE, activity.addButton.getVisibility());
    }

    @Test
    public void restoreWithOneBackupRestoresAtOnce() {
        pastFirstRun(prefs);
        String user = "1\tUser\tUser\t6\thttp://user.example.com";
        writeBackup(AppUtils.userBackupFile, user, TestSupport.line());
        GesturesActivity activity = launch();

        activity.restoreButton.performClick();
        idle(1000);

        // With only the user backup there is nothing to choose, so no dialog is added, and the
        // restore runs at once with a success toast.
        assertNull(activity.getFragmentManager().findFragmentByTag("dlgConfirmRestoreGesture"));
        assertEquals(List.of(user), savedEntries());
        assertEquals(app.getString(R.string.prefRestoreSuccess), ShadowToast.getTextOfLatestToast());
    }
}
