/*
 * Drives QuickStartActivity's three boxes and its Close button, checking after each click the
 * preference it saves and what it starts. The notify box posts a notification, the icon box starts
 * BootService and the spot box starts SwipeSpotsService. The spot box depends on the licence key,
 * so one test installs it and the other leaves it out. setUp turns the application's preview and
 * gesture flags off and resets the stored preferences, so every box starts unchecked.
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
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Quick start: three boxes that save their settings and start what they name; Close. */
@RunWith(RobolectricTestRunner.class)
public class HelpQuickStartTest {

    private Application app;
    /**
     * Opened on QuickStartActivity.context rather than on app, so the test reads the same store
     * the screen writes.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ((ClearViewGestures) app).setPreviewEnabled(false);
        ((ClearViewGestures) app).setGesturesEnabled(false);
        // QuickStartActivity reads and writes the preferences of its static context.
        prefs = PreferenceManager.getDefaultSharedPreferences(QuickStartActivity.context);
        // commit() writes synchronously, so these values are in place before the activity reads
        // them during setup().
        prefs.edit().clear().putBoolean("FloatingLaunchIcon", false).putBoolean("LeftLower", false).commit();
    }

    @Test
    public void boxesSaveTheirSettingsAndStartTheIconAndTheSpotThenCloseClearsQuickStart() {
        TestSupport.installLicenceKey(app);
        QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
        CheckBox notify = quickStart.findViewById(R.id.quickStartChkNotify);
        CheckBox icon = quickStart.findViewById(R.id.quickStartChkOverlay);
        CheckBox spot = quickStart.findViewById(R.id.quickStartChkSpot);
        assertTrue(spot.isEnabled());
        assertEquals(app.getString(R.string.quickStartCkhSpot), spot.getText().toString());
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        notify.performClick();
        assertTrue(prefs.getBoolean("ShowNotification", false));
        // The notification is looked up by the id the app posts it under; unchecking the box later
        // must cancel that same id.
        assertNotNull(notifications.getNotification(2629));

        icon.performClick();
        assertTrue(prefs.getBoolean("FloatingLaunchIcon", false));
        // getNextStartedService removes what it returns, so each check sees the service started by
        // the click just before it.
        assertEquals(BootService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        spot.performClick();
        assertTrue(prefs.getBoolean("LeftLower", false));
        assertEquals(SwipeSpotsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Unchecked while the spots service is not running: saved, with no service to refresh.
        spot.performClick();
        // The default of true would make this check fail if the key were missing, so it proves
        // that false was actually written.
        assertFalse(prefs.getBoolean("LeftLower", true));

        notify.performClick();
        assertFalse(prefs.getBoolean("ShowNotification", true));
        assertNull(notifications.getNotification(2629));

        quickStart.findViewById(R.id.quickStartClose).performClick();
        // Close writes QuickStart as false, the same flag MainScreenTest.pastFirstRun sets so that
        // quick start stays closed.
        assertFalse(prefs.getBoolean("QuickStart", true));
        assertTrue(quickStart.isFinishing());
    }

    @Test
    public void withoutTheLicenceTheSpotBoxStaysDisabled() {
        QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
        CheckBox spot = quickStart.findViewById(R.id.quickStartChkSpot);
        // Without installLicenceKey the box is both disabled and unchecked, so it can neither
        // start the spot nor show it as running.
        assertFalse(spot.isEnabled());
        assertFalse(spot.isChecked());
    }
}
