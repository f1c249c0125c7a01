/*
 * Robolectric tests for the header list of SettingsActivity and for its restore-defaults and help
 * menu actions. The header titles depend on whether TestSupport installed the licence key, and
 * tapping a header either starts another activity or opens a settings screen. Restore defaults
 * asks for confirmation, then clears all keys from the header list, or from a screen only that
 * screen's keys before finishing it. Each test starts from SettingsRig.freshApp.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 1 of the settings issue: the header lists, restore defaults and help. */
@RunWith(RobolectricTestRunner.class)
public class SettingsHeadersTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is a PreferenceActivity.Header, and its title is read as a string.
            titles.add(String.valueOf(((PreferenceActivity.Header) list.getAdapter().getItem(i)).title));
        }
        return titles;
    }

    /** Taps the header with this title. */
    private static void tapHeader(ListView list, String title) {
        int position = titles(list).indexOf(title);
        assertTrue(title, position >= 0);
        // The position doubles as the item id, and no item view is needed for the click.
        list.performItemClick(null, position, position);
        SettingsRig.idle();
    }

    private String startedActivity() {
        // Pops the next recorded start, so each call checks a different launch.
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void basicHeadersWithoutTheKeyOfferGoProAndNoSwipeSpots() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();

        // Without the key the list offers Go Pro and leaves out Swipe spots.
        assertEquals(List.of("General", "Gestures", "Floating launcher", "Gesture pad", "Backup",
                "Go Pro", "About"), titles(list));
        tapHeader(list, "Go Pro");
        assertEquals(GoProActivity.class.getName(), startedActivity());
        tapHeader(list, "About");
        assertEquals(AboutActivity.class.getName(), startedActivity());
    }

    @Test
    public void fullHeadersWithTheKeyOpenTheSwipeSpotsScreen() {
        TestSupport.installLicenceKey(app);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = activity.getListView();

        assertEquals(List.of("General", "Gestures", "Floating launcher", "Swipe spots", "Gesture pad",
                "Backup", "About"), titles(list));
        tapHeader(list, "Swipe spots");
        // Opening the Swipe spots header sets the static category to 4 and shows its preferences,
        // such as BottomRightCorner.
        assertEquals(4, SettingsActivity.settingCategory);
        assertNotNull(SettingsRig.fragment(activity).findPreference("BottomRightCorner"));
    }

    private static void confirmRestoreDefaults(SettingsActivity activity) {
        // The menu action only opens the confirm dialog; the positive button below runs the reset.
        shadowOf(activity).clickMenuItem(R.id.action_restore);
        SettingsRig.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsRig.idle();
    }

    @Test
    public void restoreDefaultsResetsEverythingFromTheHeadersOrTheScreenShown() {
        // A value is set first so its removal shows that the reset cleared it.
        SettingsRig.prefs().edit().putString("DrawColor", "#F44336").commit();
        SettingsActivity headers = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        // From the header list every key goes, the launcher service is started and the list stays.
        confirmRestoreDefaults(headers);
        assertFalse(SettingsRig.prefs().contains("DrawColor"));
        assertEquals(BootService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.prefRestoreSettings), ShadowToast.getTextOfLatestToast());
        // From the header list the activity stays open after the reset.
        assertFalse(headers.isFinishing());

        // On a screen only that screen's keys go, and the screen closes.
        SettingsRig.prefs().edit().putInt("GestureStroke", 12).putBoolean("ShowPopup", false)
                .putString("DrawColor", "#F44336").commit();
        SettingsActivity screen = SettingsRig.openScreen(2);
        confirmRestoreDefaults(screen);
        assertFalse(SettingsRig.prefs().contains("GestureStroke"));
        assertFalse(SettingsRig.prefs().contains("ShowPopup"));
        assertEquals("#F44336", SettingsRig.prefs().getString("DrawColor", null));
        assertEquals(app.getString(R.string.prefRestoreSettingsGestures), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void helpOpensTheManualPageOfTheScreen() {
        SettingsActivity screen = SettingsRig.openScreen(3);

        shadowOf(screen).clickMenuItem(R.id.action_settings_help);
        Intent help = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpManualActivity.class.getName(), help.getComponent().getClassName());
        // The help intent carries SETTING true and the number of the screen shown, here 3, as
        // HELP.
        assertTrue(help.getBooleanExtra("SETTING", false));
        assertEquals(3, help.getIntExtra("HELP", -1));
    }
}
