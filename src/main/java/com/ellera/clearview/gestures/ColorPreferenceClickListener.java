/*
 * Opens the preference's colour dialog when it is clicked and returns true, which tells the
 * preference framework the click was handled.
 */
package com.ellera.clearview.gestures;

import android.preference.Preference;

class ColorPreferenceClickListener implements Preference.OnPreferenceClickListener {
    final ColorPreference preference;

    ColorPreferenceClickListener(ColorPreference preference) {
        this.preference = preference;
    }
    @Override
    public boolean onPreferenceClick(Preference pref) {
        preference.showColorDialog();
        return true;
    }
}
