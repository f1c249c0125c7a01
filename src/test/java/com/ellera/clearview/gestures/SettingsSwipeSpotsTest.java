/*
 * Exercises the swipe spots screen, setting 4, which setUp makes reachable by installing the
 * licence key. A spot is set through choose: it taps the spot's row and picks a label in the
 * dialog that opens. The tests then compare the stored flag, the stored action and the row's
 * summary. The second test covers the service switch and the options that are stored while the
 * service is not running.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 5 of the settings issue: the swipe spots screen (licensed headers only). */
@RunWith(RobolectricTestRunner.class)
public class SettingsSwipeSpotsTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
        // Installed before any screen opens, since openScreen(4) fails when no header for setting
        // 4 is listed.
        TestSupport.installLicenceKey(app);
    }

    /** Taps the spot and picks the row of its dialog with this label. */
    private static void choose(SettingsActivity screen, String spot, String label) {
        SettingsRig.tap(screen, spot);
        // Only the latest dialog is looked at, so the tap must have opened one; otherwise the cast
        // or getListView fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are compared with the label's equals, so only items that are Strings equal to
            // the label match.
            if (label.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                SettingsRig.idle();
                assertFalse(dialog.isShowing());
                return;
            }
        }
        throw new AssertionError("no choice " + label);
    }

    private static String summary(SettingsActivity screen, String key) {
        // A null summary comes back as the text "null".
        return String.valueOf(SettingsRig.fragment(screen).findPreference(key).getSummary());
    }

    @Test
    public void aSpotStoresItsStateAndAction() {
        // Entry id 11 with the name web: the dialog lists the gesture by name, and the spot stores
        // its id.
        TestSupport.addGesture(app, "11\tweb\tOpen the site\t6\thttp://example.com", TestSupport.line());
        SettingsActivity screen = SettingsRig.openScreen(4);
        assertEquals("Opens the gesture drawer", summary(screen, "LeftLower"));
        assertEquals("Off", summary(screen, "RightUpper"));

        choose(screen, "RightUpper", "Gestures Pad");
        assertTrue(SettingsRig.prefs().getBoolean("RightUpper", false));
        assertEquals("GESTURESPAD", SettingsRig.prefs().getString("RightUpperAction", null));
        assertEquals("Opens the gestures pad", summary(screen, "RightUpper"));

        // A gesture is stored by its id and named in the summary; the corner check finds it.
        choose(screen, "RightUpper", "web");
        assertEquals("11", SettingsRig.prefs().getString("RightUpperAction", null));
        assertEquals("Runs the gesture web", summary(screen, "RightUpper"));
        assertTrue(AppUtils.isActionEnabled(app, "11"));

        // Off keeps the action for the next time.
        choose(screen, "RightUpper", "Off");
        assertFalse(SettingsRig.prefs().getBoolean("RightUpper", true));
        assertEquals("11", SettingsRig.prefs().getString("RightUpperAction", null));
        assertEquals("Off", summary(screen, "RightUpper"));
    }

    @Test
    public void switchStartsTheServiceAndOptionsAreStoredWhileItIsOff() {
        SettingsActivity screen = SettingsRig.openScreen(4);

        SettingsRig.tap(screen, "EnableSwipeSpots");
        // Reads the start request that Robolectric recorded; the service itself is never created.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SwipeSpotsService.class.getName(), started.getComponent().getClassName());

        // The service has not been created: these are only stored.
        SettingsRig.tap(screen, "SwipeSpotsToasts");
        SettingsRig.tap(screen, "SwipeSpotsVibrate");
        // Both are read with a true default, so false shows that each tap stored its value.
        assertFalse(SettingsRig.prefs().getBoolean("SwipeSpotsToasts", true));
        assertFalse(SettingsRig.prefs().getBoolean("SwipeSpotsVibrate", true));
    }
}
