/*
 * Drives the floating launcher screen, the header whose setting argument is 3, through
 * SettingsRig, and checks the stored preferences and BootService's state. setUp calls freshApp, so
 * no test sees settings, backups or service flags left by an earlier one. The icon switch is
 * checked twice: once with no service, where the switch must start it, and once with a service
 * built by the test, where the switch hides and shows the launcher. The close position is checked
 * against the reported manufacturer.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.SwitchPreference;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;

/** Job 4 of the settings issue: the floating launcher screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLauncherTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    @Test
    public void iconSwitchStartsTheLauncherServiceWhenItIsNotRunning() {
        SettingsActivity screen = SettingsRig.openScreen(3);
        // The switch shows the service's state, not the stored value.
        assertFalse(((SwitchPreference) SettingsRig.fragment(screen).findPreference("FloatingLaunchIcon")).isChecked());

        SettingsRig.tap(screen, "FloatingLaunchIcon");
        assertTrue(SettingsRig.prefs().getBoolean("FloatingLaunchIcon", false));
        // Robolectric does not create a service on startService; it only records the intent, and
        // getNextStartedService returns that intent here.
        assertEquals(BootService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void iconSwitchHidesAndShowsTheRunningLauncher() {
        // create() makes a live BootService instance, so the screen opened next finds the launcher
        // running and the switch starts out checked.
        ServiceController<BootService> service = Robolectric.buildService(BootService.class).create();
        BootService launcher = service.get();
        try {
            SettingsActivity screen = SettingsRig.openScreen(3);
            assertTrue(((SwitchPreference) SettingsRig.fragment(screen).findPreference("FloatingLaunchIcon")).isChecked());

            SettingsRig.tap(screen, "FloatingLaunchIcon");
            assertFalse(launcher.isLauncherShown());
            // Opacity and translucency changed while the icon is hidden are only stored.
            SettingsRig.press(screen, "FloatingLaunchOpacity", KeyEvent.KEYCODE_DPAD_RIGHT);
            SettingsRig.tap(screen, "FloatingLaunchTranslucent");
            // One right press is expected to leave opacity at 45. The translucent flag is read
            // with a true default, so false here means the tap stored it.
            assertEquals(45, SettingsRig.prefs().getInt("FloatingLaunchOpacity", 0));
            assertFalse(SettingsRig.prefs().getBoolean("FloatingLaunchTranslucent", true));

            SettingsRig.tap(screen, "FloatingLaunchIcon");
            assertTrue(launcher.isLauncherShown());
            SettingsRig.tap(screen, "FloatingLaunchLocked");
            assertTrue(launcher.locked);
        } finally {
            // Destroyed in finally so that a failed assertion does not leave the service alive for
            // the next test.
            service.destroy();
        }
    }

    @Test
    public void closePositionCanOnlyBeChosenOnSamsung() {
        SettingsActivity screen = SettingsRig.openScreen(3);
        assertFalse(SettingsRig.fragment(screen).findPreference("FloatingLaunchClosePosition").isEnabled());

        // The first screen was opened with Robolectric's default manufacturer, so the Samsung case
        // is checked on a screen opened after this call.
        ShadowBuild.setManufacturer("Samsung");
        screen = SettingsRig.openScreen(3);
        // The spinner is the row's second child; row() scrolls the row into view first, because
        // only visible rows have child views.
        Spinner spinner = (Spinner) ((ViewGroup) SettingsRig.row(screen, "FloatingLaunchClosePosition")).getChildAt(1);
        assertTrue(spinner.isEnabled());
        // The last position, 5, is no close area at all.
        spinner.setSelection(5);
        // Lets the spinner lay out and deliver its selection callback before the stored value is
        // read.
        SettingsRig.idle();
        assertEquals(5, SettingsRig.prefs().getInt("FloatingLaunchClosePosition", 0));
    }
}
