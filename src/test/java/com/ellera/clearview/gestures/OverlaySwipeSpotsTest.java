/*
 * Robolectric tests for SwipeSpotsService: each test creates the service, finds its overlay
 * windows by view tag through the shadow window manager, feeds them synthetic touch sequences and
 * checks which activity the service's captured context then started. setUp must run first because
 * the service's preferences, its static flags and its queue of started activities outlive each
 * test. Every test except the one without a key installs the licence key before it creates the
 * service. Idling the main looper after each swipe lets posted work run before the checks.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.ActivityThread;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Job 2 of the overlay issue: the swipe spots (SwipeSpotsService and its listeners). */
@RunWith(RobolectricTestRunner.class)
public class OverlaySwipeSpotsTest {

    /**
     * The whole string is one gesture entry, and its first field, 101, is the id the tests store
     * under LeftLowerAction. Its last field is the URL that assertOpened expects the service to
     * view after a good swipe.
     */
    private static final String ENTRY = "101\tsite\tOpen the site\t6\thttp://example.com/spot";

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetGestures();
        // The service reads its settings through the context it captured when its class loaded.
        prefs = PreferenceManager.getDefaultSharedPreferences(SwipeSpotsService.context);
        // Clearing is needed because the captured context belongs to the first test's application,
        // so its preferences would otherwise carry settings from earlier tests into this one.
        prefs.edit().clear().putBoolean("SwipeSpotsToasts", false).commit();
        // Both flags are static on the service class, so they keep whatever the previous test left
        // unless they are reset here.
        SwipeSpotsService.gestureArmed = false;
        SwipeSpotsService.fullscreenDetected = false;
        // nextStarted returns null once the queue is empty, so this loop discards every start
        // recorded by earlier tests and later null checks mean nothing new started.
        while (nextStarted() != null) {
            // drops what an earlier test left
        }
    }

    private static void idle() {
        // Half a second of main-looper time runs the work the service posts after a touch, so
        // checks made after idle() see any launch it caused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private View window(Object tag) {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Spots are matched by the tag the service gave their view, for example 2 for the left
        // lower spot; null means no attached window carries that tag.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (tag.equals(v.getTag())) return v;
        }
        return null;
    }

    private int windowCount() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size();
    }

    /** A quick swipe out of the left edge, from x0 to x1 at height y, 150 ms long. */
    private static void swipe(View spot, float x0, float x1, float y) {
        // All four events share the down time t and arrive 0, 50, 100 and 150 ms after it, with
        // one move halfway. For example, swipe(spot, 2, 300, 400) travels 298 px in 150 ms.
        long t = SystemClock.uptimeMillis();
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y, 0));
        spot.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * The next activity SwipeSpotsService.context started. That static final holds the application
     * of the run's first test that loaded the class, whose instrumentation records its starts.
     */
    private static Intent nextStarted() {
        // Starts made through the service's context are recorded by its own activity thread's
        // instrumentation, not by this test's app, so reflection reaches that thread through the
        // base context and pops the next recorded intent.
        ActivityThread thread = ReflectionHelpers.getField(
                ((ContextWrapper) SwipeSpotsService.context).getBaseContext(), "mMainThread");
        return ReflectionHelpers.callInstanceMethod(Shadow.extract(thread.getInstrumentation()), "getNextStartedActivity");
    }

    private static void assertOpened(String url) {
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
    }

    @Test
    public void swipeFromSpotRunsItsGesture() {
        TestSupport.installLicenceKey(app);
        TestSupport.addGesture(app, ENTRY, TestSupport.line());
        prefs.edit().putString("LeftLowerAction", "101").commit();

        // create() runs onCreate, which attaches the spot windows that window() then finds.
        Robolectric.buildService(SwipeSpotsService.class).create();
        View leftLower = window(2);
        assertNotNull("LeftLower is on by default", leftLower);
        // By default only the window tagged 2 is attached.
        assertNull(window(1));

        // From x 2 to x 300 the swipe covers 298 px, well past the 100 px minimum checked in the
        // next test.
        swipe(leftLower, 2, 300, 400);
        idle();
        assertOpened("http://example.com/spot");
    }

    @Test
    public void shortSwipeRunsNothingDefaultOpensGesturesAndLostGestureToasts() {
        TestSupport.installLicenceKey(app);
        SwipeSpotsService service = Robolectric.buildService(SwipeSpotsService.class).create().get();
        View leftLower = window(2);

        // From 2 to 60 is 58 px, under the 100 px minimum, so no launch is expected.
        swipe(leftLower, 2, 60, 400);
        idle();
        assertNull("under 100 px", nextStarted());

        // LeftLowerAction was never set in this test, so this swipe shows the default action,
        // which opens GesturesActivity.
        swipe(leftLower, 2, 300, 400);
        idle();
        Intent started = nextStarted();
        assertNotNull(started);
        assertEquals(GesturesActivity.class.getName(), started.getComponent().getClassName());

        // The spot's gesture was deleted since it was chosen.
        prefs.edit().putString("LeftLowerAction", "999").commit();
        // The service keeps the values it read at creation, so it has to reload them to see the
        // changed action.
        service.loadPreferences();
        swipe(leftLower, 2, 300, 400);
        idle();
        assertNull(nextStarted());
        assertEquals(app.getString(R.string.swipeSpotLaunchError), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapAfterRejectedSwipeRunsNothing() throws InterruptedException {
        TestSupport.installLicenceKey(app);
        TestSupport.addGesture(app, ENTRY, TestSupport.line());
        prefs.edit().putString("LeftLowerAction", "101").commit();
        Robolectric.buildService(SwipeSpotsService.class).create();
        View leftLower = window(2);

        // A swipe too slow for the 700 ms limit, which is timed on the real clock, then a tap and
        // a quick flick too short for the 100 px.
        long t = SystemClock.uptimeMillis();
        leftLower.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, 400, 0));
        leftLower.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 300, 400, 0));
        // A real 750 ms wait puts the up event past the 700 ms limit, because the event times
        // alone would not trip it.
        Thread.sleep(750);
        leftLower.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 300, 400, 0));
        // A down and up at the same point with no move: a tap, which must not run the spot's
        // gesture.
        leftLower.dispatchTouchEvent(MotionEvent.obtain(t + 900, t + 900, MotionEvent.ACTION_DOWN, 2, 400, 0));
        leftLower.dispatchTouchEvent(MotionEvent.obtain(t + 900, t + 950, MotionEvent.ACTION_UP, 2, 400, 0));
        swipe(leftLower, 2, 60, 400);
        idle();
        assertNull(nextStarted());

        // A good swipe after the rejected ones still runs, so those rejections left no state that
        // blocks the spot.
        swipe(leftLower, 2, 300, 400);
        idle();
        assertOpened("http://example.com/spot");
    }

    @Test
    public void withoutKeyToastsAndStops() {
        // No licence key is installed here, so onCreate shows the message and stops the service
        // itself.
        SwipeSpotsService service = Robolectric.buildService(SwipeSpotsService.class).create().get();
        assertEquals(app.getString(R.string.noProVersionMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void fullscreenProbeFollowsSettingAndBlocksSwipe() {
        TestSupport.installLicenceKey(app);
        TestSupport.addGesture(app, ENTRY, TestSupport.line());
        prefs.edit().putString("LeftLowerAction", "101").commit();

        // Active in fullscreen (the default): no probe, only the spot.
        ServiceController<SwipeSpotsService> controller = Robolectric.buildService(SwipeSpotsService.class).create();
        // With the default setting no probe view exists, so overlayView stays null.
        assertNull(controller.get().overlayView);
        assertEquals(1, windowCount());
        // Destroying the service removes its window, so the next service in this test starts from
        // zero windows.
        controller.destroy();
        assertEquals(0, windowCount());

        // Hidden in fullscreen: the probe is attached. Here no status bar shows, so the probe is
        // as tall as the whole screen: fullscreen, and a swipe runs nothing.
        prefs.edit().putBoolean("SwipeSpotsActiveFS", false).commit();
        SwipeSpotsService service = Robolectric.buildService(SwipeSpotsService.class).create().get();
        // Two windows are attached now: the left lower spot and the fullscreen probe.
        assertEquals(2, windowCount());
        // Idling runs the layout pass that makes the service measure the probe and set
        // fullscreenDetected.
        idle();
        View probe = service.overlayView;
        assertTrue(SwipeSpotsService.fullscreenDetected);
        swipe(window(2), 2, 300, 400);
        idle();
        assertNull(nextStarted());

        // With the status bar back the probe is shorter, and the swipe runs.
        probe.layout(0, 0, 1, service.screenHeight);
        // The global layout callback is sent by hand so the service re-reads the probe's new
        // height at once.
        probe.getViewTreeObserver().dispatchOnGlobalLayout();
        assertFalse(SwipeSpotsService.fullscreenDetected);
        swipe(window(2), 2, 300, 400);
        idle();
        assertOpened("http://example.com/spot");
    }

    @Test
    public void configChangeLaysSpotsOutForNewScreen() {
        TestSupport.installLicenceKey(app);
        Robolectric.buildService(SwipeSpotsService.class).create();
        View leftLower = window(2);
        // Height of the spot window in portrait, kept for comparison after the switch.
        int portrait = ((WindowManager.LayoutParams) leftLower.getLayoutParams()).height;

        RuntimeEnvironment.setQualifiers("+land");
        // The service learns of the change only through this broadcast, so the qualifiers are
        // changed first.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle();

        int landscape = ((WindowManager.LayoutParams) leftLower.getLayoutParams()).height;
        // On failure the message shows both heights, for example "1200 -> 700".
        assertTrue(portrait + " -> " + landscape, landscape < portrait);
    }
}
