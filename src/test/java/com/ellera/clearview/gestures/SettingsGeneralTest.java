/*
 * Robolectric tests for the general screen, screen 1 of SettingsActivity, opened through
 * SettingsRig on a fresh app. Taps on switch preferences write their boolean to the default
 * preferences and, through change listeners, update the notification, other preferences' enabled
 * state and summaries. The theme spinner in the AppTheme row sets both the app theme and the draw
 * colour that goes with it.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Set;

/** Job 2 of the settings issue: the general screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGeneralTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    @Test
    public void notificationSwitchPostsAndCancelsTheNotification() {
        SettingsActivity screen = SettingsRig.openScreen(1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        SettingsRig.tap(screen, "ShowNotification");
        assertTrue(SettingsRig.prefs().getBoolean("ShowNotification", false));
        // 2629 is the id the notification is posted under; turning the switch on posts it.
        assertNotNull(shadowOf(nm).getNotification(2629));

        // A second tap turns the switch off, which must also cancel the notification.
        SettingsRig.tap(screen, "ShowNotification");
        assertFalse(SettingsRig.prefs().getBoolean("ShowNotification", true));
        assertNull(shadowOf(nm).getNotification(2629));
    }

    @Test
    public void messageAndThemeSwitchesUpdateWhatDependsOnThem() {
        SettingsActivity screen = SettingsRig.openScreen(1);
        Preference message = SettingsRig.fragment(screen).findPreference("MsgContent");
        assertTrue(message.isEnabled());
        // Before any tap the message preference is enabled and shows the default label.
        assertEquals(app.getString(R.string.display_label), message.getSummary());

        SettingsRig.tap(screen, "ShowMessage");
        assertFalse(SettingsRig.prefs().getBoolean("ShowMessage", true));
        assertFalse(message.isEnabled());
        // A multi-select list shows its chosen values.
        MultiSelectListPreference multi = new MultiSelectListPreference(screen);
        multi.setKey("MultiChoice");
        SettingsRig.fragment(screen).getPreferenceScreen().addPreference(multi);
        multi.setValues(Set.of("a"));
        assertEquals("a", multi.getSummary());

        // A theme other than the one the gesture screen runs with takes effect on its next start;
        // a themed floating screen has no translucency to set.
        Preference floating = SettingsRig.fragment(screen).findPreference("FloatingTheme");
        Preference translucent = SettingsRig.fragment(screen).findPreference("Translucent");
        assertEquals(app.getString(R.string.prefFloatingThemeOff), floating.getSummary());
        // Turning FloatingTheme on changes its summary to the restart notice.
        SettingsRig.tap(screen, "FloatingTheme");
        assertTrue(SettingsRig.prefs().getBoolean("FloatingTheme", false));
        assertEquals(app.getString(R.string.prefScreenThemeRestart), floating.getSummary());
        assertTrue(translucent.isEnabled());
        // ThemedFloating disables Translucent while FloatingTheme is on.
        SettingsRig.tap(screen, "ThemedFloating");
        assertFalse(translucent.isEnabled());
        // Turning FloatingTheme off enables Translucent again even though ThemedFloating is still
        // on.
        SettingsRig.tap(screen, "FloatingTheme");
        assertEquals(app.getString(R.string.prefFloatingThemeOff), floating.getSummary());
        assertTrue(translucent.isEnabled());
    }

    @Test
    public void appThemeSpinnerSetsTheThemeAndItsDrawColour() {
        SettingsActivity screen = SettingsRig.openScreen(1);
        ViewGroup row = (ViewGroup) SettingsRig.row(screen, "AppTheme");
        // The spinner is the row's second child, so the row layout must keep it at index 1.
        Spinner spinner = (Spinner) row.getChildAt(1);
        assertEquals(6, spinner.getAdapter().getCount());
        // Position 4 is Red, the same index later saved as AppTheme 4 and read back as the theme
        // "red".
        assertEquals("Red", ((TextView) spinner.getAdapter().getView(4, null, spinner)).getText());

        spinner.setSelection(4);
        // Idling lets the spinner's selection listener run before the saved values are read.
        SettingsRig.idle();

        assertEquals(4, SettingsRig.prefs().getInt("AppTheme", 0));
        assertEquals("red", ClearViewGestures.getAppTheme());
        // The draw colour follows the theme's primary colour, and its summary names it.
        assertEquals("#F44336", SettingsRig.prefs().getString("DrawColor", null));
        assertEquals("Red", SettingsRig.fragment(screen).findPreference("DrawColor").getSummary());
    }
}
