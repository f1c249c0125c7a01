/*
 * Robolectric tests for the gestures screen, screen 2 of SettingsActivity. Key presses on slider
 * preferences move their values in fixed steps; the new value is saved, its summary is rewritten
 * from range bands, and a vibration length is also previewed on the vibrator. The tests compare
 * summaries as strings and check the shadow vibrator's last length.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 3 of the settings issue: the gestures screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsGesturesTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    private String summary(SettingsActivity screen, String key) {
        // String.valueOf turns a null summary into the text "null" so a missing summary fails the
        // comparison instead of throwing.
        return String.valueOf(SettingsRig.fragment(screen).findPreference(key).getSummary());
    }

    @Test
    public void vibrationLengthIsSavedAndPreviewed() {
        SettingsActivity screen = SettingsRig.openScreen(2);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals("Vibrate for 50 ms", summary(screen, "VibrateOnGesture"));

        // One step is a twentieth of the 0..500 range.
        SettingsRig.press(screen, "VibrateOnGesture", KeyEvent.KEYCODE_DPAD_RIGHT);
        // Starting from the default 50, one right step of 500 / 20 = 25 gives 75.
        assertEquals(75, SettingsRig.prefs().getInt("VibrateOnGesture", 0));
        // Saving the new length also vibrates for it once as a preview.
        assertEquals(75, shadowOf(vibrator).getMilliseconds());
        assertEquals("Vibrate for 75 ms", summary(screen, "VibrateOnGesture"));

        SettingsRig.tap(screen, "ThemedToasts");
        // The tap turns ThemedToasts off, so it starts on.
        assertFalse(SettingsRig.prefs().getBoolean("ThemedToasts", true));
    }

    @Test
    public void summariesFollowTheValueRanges() {
        SettingsActivity screen = SettingsRig.openScreen(2);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Match threshold 20 (2.0) by steps of 5: up to 25 low, up to 50 medium, then high.
        assertEquals(app.getString(R.string.prefMatchGestureLow), summary(screen, "GestureMatch"));
        SettingsRig.press(screen, "GestureMatch", KeyEvent.KEYCODE_DPAD_RIGHT);
        // 20 plus one step of 5 is 25, still inside the low band.
        assertEquals(25, SettingsRig.prefs().getInt("GestureMatch", 0));
        assertEquals(app.getString(R.string.prefMatchGestureLow), summary(screen, "GestureMatch"));
        SettingsRig.press(screen, "GestureMatch", KeyEvent.KEYCODE_DPAD_RIGHT);
        // The second step reaches 30, past 25, so the summary becomes medium.
        assertEquals(app.getString(R.string.prefMatchGestureMedium), summary(screen, "GestureMatch"));
        for (int i = 0; i < 5; i++) {
            SettingsRig.press(screen, "GestureMatch", KeyEvent.KEYCODE_DPAD_RIGHT);
        }
        // Five more steps from 30 give 55, past 50, so the summary becomes high.
        assertEquals(55, SettingsRig.prefs().getInt("GestureMatch", 0));
        assertEquals(app.getString(R.string.prefMatchGestureHigh), summary(screen, "GestureMatch"));

        // Vibration 0 is off and gives no preview.
        SettingsRig.press(screen, "VibrateOnGesture", KeyEvent.KEYCODE_DPAD_LEFT);
        SettingsRig.press(screen, "VibrateOnGesture", KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, SettingsRig.prefs().getInt("VibrateOnGesture", -1));
        // The vibrator still reports 25 from the first step, because the step to 0 plays no
        // preview.
        assertEquals(25, shadowOf(vibrator).getMilliseconds());
        assertEquals(app.getString(R.string.prefVibrateGestureNo), summary(screen, "VibrateOnGesture"));
    }
}
