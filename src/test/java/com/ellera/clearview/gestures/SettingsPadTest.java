/*
 * Checks the gesture pad screen, the header with setting 5, against the two gestures saved in
 * setUp. The first test follows PadActions, a CheckboxPrefCategory holding one checkbox per
 * gesture, keyed GPAD plus the gesture's id. Its own box is ticked only while every child is
 * ticked, and clicking it ticks them all again. The second test follows the layout options:
 * labels, grid view and column count.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.preference.CheckBoxPreference;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 6 of the settings issue: the gesture pad screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPadTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
        // The first tab-separated field is the gesture id, so these two entries show up on the
        // screen as GPAD21 and GPAD22.
        TestSupport.addGesture(app, "21\tweb\tOpen the site\t6\thttp://example.com", TestSupport.line());
        TestSupport.addGesture(app, "22\tmail\tOpen mail\t6\thttp://example.com/mail", TestSupport.ell());
    }

    @Test
    public void padActionsBoxTicksEveryGestureAndFollowsThem() {
        SettingsActivity screen = SettingsRig.openScreen(5);
        SettingsActivity.HeadersFragment fragment = SettingsRig.fragment(screen);
        CheckboxPrefCategory padActions = (CheckboxPrefCategory) fragment.findPreference("PadActions");
        assertEquals(2, padActions.getPreferenceCount());
        assertTrue(((CheckBoxPreference) fragment.findPreference("GPAD21")).isChecked());
        assertTrue(padActions.isChecked());

        // Unticking one gesture unticks the category's own box.
        SettingsRig.tap(screen, "GPAD21");
        assertFalse(SettingsRig.prefs().getBoolean("GPAD21", true));
        assertFalse(padActions.isChecked());

        // The category's box (or its summary text) ticks them all again.
        CheckBox box = (CheckBox) SettingsRig.row(screen, "PadActions").findViewById(R.id.chkPref);
        TextView summary = (TextView) SettingsRig.row(screen, "PadActions").findViewById(R.id.txtSummary);
        assertTrue(box.isEnabled());
        assertFalse(box.isChecked());
        // The summary text is clicked, not the box, and it must still tick everything. idle lets
        // the change reach both the stored preferences and the child checkboxes.
        summary.performClick();
        SettingsRig.idle();
        assertTrue(SettingsRig.prefs().getBoolean("PadActions", false));
        assertTrue(SettingsRig.prefs().getBoolean("GPAD21", false));
        assertTrue(((CheckBoxPreference) fragment.findPreference("GPAD21")).isChecked());
        assertEquals("All gestures are on the pad", summary.getText());

        // A box declared with a true default stores true; it can be disabled before it has a view.
        CheckboxPrefCategory declared = new CheckboxPrefCategory(screen, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "PadDeclared").addAttribute(android.R.attr.defaultValue, "true").build());
        declared.setEnabled(false);
        fragment.getPreferenceScreen().addPreference(declared);
        // Read with a false default, so true shows that the declared default was written when the
        // preference joined the screen, even though it was disabled first.
        assertTrue(SettingsRig.prefs().getBoolean("PadDeclared", false));
    }

    @Test
    public void listViewForcesLabelsAndColumnsAreStored() {
        SettingsActivity screen = SettingsRig.openScreen(5);
        SettingsRig.tap(screen, "GesturePadShowLabel");
        assertFalse(SettingsRig.fragment(screen).findPreference("GesturePadGestureName").isEnabled());

        // Leaving the grid turns the labels back on.
        SettingsRig.tap(screen, "GesturePadGridView");
        assertFalse(SettingsRig.prefs().getBoolean("GesturePadGridView", true));
        // Read with a false default, so true shows that turning the grid off wrote the label
        // setting back on.
        assertTrue(SettingsRig.prefs().getBoolean("GesturePadShowLabel", false));

        SettingsRig.press(screen, "GesturePadColumns", android.view.KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(6, SettingsRig.prefs().getInt("GesturePadColumns", 0));
    }
}
