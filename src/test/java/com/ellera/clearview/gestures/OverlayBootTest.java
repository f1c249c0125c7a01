/*
 * Checks what the app starts when the system reports boot completion, and the notification it
 * shows while running, under Robolectric. Each boot test sends the boot broadcast, drains the main
 * looper so the receiver runs, then pops started services in order from the shadow application's
 * queue. The notification test sets a preference, reruns the application's onCreate, and reads the
 * posted notification back by its id.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 4 and 5 of the overlay issue: start on boot, and the application's notification. */
@RunWith(RobolectricTestRunner.class)
public class OverlayBootTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before every test, so gesture and licence state written by one test cannot change
        // which services a later boot starts.
        TestSupport.resetGestures();
    }

    private void boot() {
        // Sending only queues the broadcast; idling the main looper delivers it, so the receiver
        // has run before the service queue is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextService() {
        // Takes the oldest started service off the shadow queue; null means none remain, which
        // lets a test assert that nothing further was started.
        Intent next = shadowOf(app).getNextStartedService();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void bootStartsLauncherAndSwipeSpots() {
        TestSupport.installLicenceKey(app);
        boot();
        // Order matters: BootService is started first, and SwipeSpotsService follows it only when
        // a licence key is present.
        assertEquals(BootService.class.getName(), nextService());
        assertEquals(SwipeSpotsService.class.getName(), nextService());
    }

    @Test
    public void bootStartsSwipeSpotsOnlyWhenOnAndLicensed() {
        boot();
        assertEquals(BootService.class.getName(), nextService());
        assertNull("no key", nextService());

        TestSupport.installLicenceKey(app);
        // commit writes synchronously, so the next boot already reads the switch as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("EnableSwipeSpots", false).commit();
        // The earlier nextService calls emptied the queue, so these reads see only this second
        // boot's starts.
        boot();
        assertEquals(BootService.class.getName(), nextService());
        assertNull("switched off", nextService());
    }

    @Test
    public void notificationPostedAndRemoved() {
        ClearViewGestures application = (ClearViewGestures) app;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(2629));

        // The application reads ShowNotification when it starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShowNotification", true).commit();
        // Calling onCreate by hand reruns the application's start-up now that ShowNotification is
        // true.
        application.onCreate();
        Notification shown = shadowOf(nm).getNotification(2629);
        assertNotNull(shown);
        assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(shadowOf(shown.contentIntent).isActivityIntent());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(GesturesActivity.class.getName(), tap.getComponent().getClassName());

        // Removing the notification under the same id leaves nothing posted.
        application.hideNotification();
        assertNull(shadowOf(nm).getNotification(2629));
    }
}
