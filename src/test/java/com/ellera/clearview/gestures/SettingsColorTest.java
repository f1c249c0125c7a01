/*
 * Robolectric tests for picking a colour in a ColorPreference on screen 1 of SettingsActivity.
 * Tapping the preference opens a grid dialog of swatches and a hex field; a swatch click saves its
 * code at once, while a valid hex code leads to a hue picker whose positive button saves it. The
 * tests read colours from each view's GradientDrawable background and check both the saved string
 * and the swatch shown in the preference's row.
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
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 8 of the settings issue: picking a colour for a ColorPreference. */
@RunWith(RobolectricTestRunner.class)
public class SettingsColorTest {

    private Application app;

    @Before
    public void setUp() {
        app = SettingsRig.freshApp();
    }

    private static int colorOf(View view) {
        // Swatches show their colour as a GradientDrawable background, so the colour is its state
        // list's default colour.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }

    /** The colour of the swatch a ColorPreference shows at the end of its row. */
    private static int preview(SettingsActivity screen, String key) {
        ViewGroup row = (ViewGroup) SettingsRig.row(screen, key);
        // The swatch is the row's last child, so each row must end with its preview view.
        return colorOf(row.getChildAt(row.getChildCount() - 1));
    }

    @Test
    public void aSwatchOfTheGridIsSavedAndShownByItsPreference() {
        SettingsActivity screen = SettingsRig.openScreen(1);
        SettingsRig.tap(screen, "DrawColor");
        AlertDialog grid = (AlertDialog) ShadowDialog.getLatestDialog();

        // Twenty swatches, each in its own colour; the current one (#2196F3) is ticked.
        String[] codes = app.getResources().getStringArray(R.array.colorCodes);
        for (int i = 0; i < 20; i++) {
            // Swatch ids are looked up by name, imgColor0 to imgColor19, and each must match the
            // code at the same index of colorCodes.
            ImageView swatch = (ImageView) grid.findViewById(AppUtils.getIdResourceId(app, "imgColor" + i));
            assertEquals("swatch " + i, Color.parseColor(codes[i]), colorOf(swatch));
            if (codes[i].equals("#2196F3")) {
                // Only the swatch of the current colour has an image drawable, the tick; every
                // other swatch has none.
                assertNotNull(swatch.getDrawable());
            } else {
                assertNull(swatch.getDrawable());
            }
        }

        // imgColor0 holds colorCodes[0], which the following checks show is #F44336, named Red in
        // the summary.
        grid.findViewById(R.id.imgColor0).performClick();
        SettingsRig.idle();
        assertFalse(grid.isShowing());
        assertEquals("#F44336", SettingsRig.prefs().getString("DrawColor", null));
        assertEquals("Red", SettingsRig.fragment(screen).findPreference("DrawColor").getSummary());
        // Each preference keeps its own swatch colour.
        assertEquals(Color.parseColor("#F44336"), preview(screen, "DrawColor"));
        // BackgroundColor was not changed, so its swatch still shows white, which proves the two
        // previews are kept apart.
        assertEquals(Color.WHITE, preview(screen, "BackgroundColor"));
    }

    @Test
    public void aHexCodeLeadsToTheHuePickerWhoseChoiceIsSaved() {
        SettingsActivity screen = SettingsRig.openScreen(1);
        SettingsRig.tap(screen, "BackgroundColor");
        AlertDialog grid = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText hex = (EditText) grid.findViewById(R.id.editColor);
        // The hex field starts with the preference's current value, here the default white.
        assertEquals("#FFFFFF", hex.getText().toString());

        hex.setText("#12345");
        // Five digits is not a valid code, so the positive button stays disabled.
        assertFalse(grid.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Six digits get their '#'.
        hex.setText("00ff00");
        assertEquals("#00ff00", hex.getText().toString());
        assertTrue(grid.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // A valid code at once recolours the picker image, here 00ff00 giving Color.GREEN.
        assertEquals(Color.GREEN, colorOf(grid.findViewById(R.id.imgPicker)));

        grid.findViewById(R.id.imgPicker).performClick();
        SettingsRig.idle();
        assertFalse(grid.isShowing());
        // The picker comes back with its own title after the process was killed.
        ColorPickerDialogFragment.prefKey = null;
        screen.recreate();
        SettingsRig.idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        // recreate() replaces the activity, so the new one is taken from the dialog it owns.
        screen = (SettingsActivity) picker.getOwnerActivity();
        assertEquals(app.getString(R.string.colorPickerBackTitle),
                shadowOf(picker).getTitle().toString());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SettingsRig.idle();

        // The code is saved in upper case even though it was typed in lower case.
        assertEquals("#00FF00", SettingsRig.prefs().getString("BackgroundColor", null));
        assertEquals(Color.GREEN, preview(screen, "BackgroundColor"));
    }
}
