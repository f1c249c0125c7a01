/*
 * Runs quick start while the floating launcher and the swipe spots already exist, so both boxes
 * open checked and each click stops or restarts what is running. The launcher is observed through
 * BootService.isLauncherShown and the spot through the window manager's list of added views. The
 * licence key goes in before the services are created.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Quick start as a first run shows it: the main screen has started the floating launcher before
 * (and, licensed, the spots run), so the boxes hide and show what is running. A class of its own:
 * QuickStartActivity and the services read the preferences of the application they first saw.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpQuickStartRunningTest {

    /**
     * Scans every view the shadow window manager holds and returns the first one tagged 2, or null
     * once the spot window has been removed.
     */
    private static View spotWindow(Application app) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (Integer.valueOf(2).equals(v.getTag())) return v; // the lower-left spot's tag
        }
        return null;
    }

    @Test
    public void boxesHideAndShowTheRunningLauncherAndSpot() {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.installLicenceKey(app);
        // Only create() runs, so each service is live without a start command; the activity built
        // afterwards finds them running and checks both boxes.
        ServiceController<BootService> launcher = Robolectric.buildService(BootService.class).create();
        ServiceController<SwipeSpotsService> spots = Robolectric.buildService(SwipeSpotsService.class).create();
        try {
            QuickStartActivity quickStart = Robolectric.buildActivity(QuickStartActivity.class).setup().get();
            CheckBox icon = quickStart.findViewById(R.id.quickStartChkOverlay);
            CheckBox spot = quickStart.findViewById(R.id.quickStartChkSpot);
            assertTrue(icon.isChecked());
            assertTrue(spot.isChecked());
            assertTrue(launcher.get().isLauncherShown());
            assertNotNull(spotWindow(app));

            // Each box is clicked twice for a round trip: off hides the launcher or removes the
            // spot window, and on brings it back in the same service instance.
            icon.performClick();
            assertFalse(launcher.get().isLauncherShown());
            icon.performClick();
            assertTrue(launcher.get().isLauncherShown());

            spot.performClick();
            assertNull(spotWindow(app));
            spot.performClick();
            assertNotNull(spotWindow(app));
        } finally {
            // Destroying the services in finally runs their teardown even when an assertion above
            // fails.
            spots.destroy();
            launcher.destroy();
        }
    }
}
