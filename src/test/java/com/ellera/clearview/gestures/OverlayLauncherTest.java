/*
 * Tests the floating launcher icon that BootService adds as an overlay window, driving it with raw
 * MotionEvents through Robolectric's shadow window manager and paused main looper. Preferences are
 * written before the service is created, because creation reads them; a later change needs
 * loadPreferences. Touch events carry explicit times, and the looper is idled so delayed work,
 * such as the click animation and the long-press timeout, fires. Results are read from the window
 * list, the icon's layout params, saved preferences, toasts, started activities and the posted
 * notification.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowWindowManagerGlobal;

import java.time.Duration;
import java.util.List;

/** Job 1 of the overlay issue: the floating launcher icon (BootService and its listeners). */
@RunWith(RobolectricTestRunner.class)
public class OverlayLauncherTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        TestSupport.resetGestures();
    }

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything that falls due,
        // including work posted with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private List<View> windows() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // The shadow window manager records each view passed to addView; the launcher icon is the
        // first, and in most tests the only one.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private static MotionEvent event(long down, long at, int action, float x, float y) {
        // down is the gesture's start time and at the event's own time; events sharing one down
        // form one gesture, and metaState is 0.
        return MotionEvent.obtain(down, at, action, x, y, 0);
    }

    /** Down and up at one place, as a finger tap does. */
    private static void tap(View view, long down) {
        // Down and up 40 ms apart at one point, well within the long-press timeout, so the icon
        // sees a tap rather than a press or a drag.
        view.dispatchTouchEvent(event(down, down, MotionEvent.ACTION_DOWN, 50, 400));
        view.dispatchTouchEvent(event(down, down + 40, MotionEvent.ACTION_UP, 50, 400));
    }

    @Test
    public void iconAtSavedPlaceAndTapOpensGestures() {
        prefs.edit().putInt("FloatingLaunchX", 40).putInt("FloatingLaunchY", 300).commit();

        // create() runs onCreate only, which is enough for the icon window to be added at the
        // saved place.
        BootService service = Robolectric.buildService(BootService.class).create().get();

        assertEquals(1, windows().size());
        View icon = windows().get(0);
        assertTrue(service.isLauncherShown());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(40, lp.x);
        assertEquals(300, lp.y);

        tap(icon, SystemClock.uptimeMillis());
        // The start waits for the press animation (clickAnimateTime).
        assertNull(shadowOf(app).getNextStartedActivity());
        // One second covers the press animation delay, after which the activity start is queued.
        idle(1000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GesturesActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void padModeWaitsForDoubleTapAndOpensPad() {
        prefs.edit().putBoolean("FloatingLaunchPad", true).putBoolean("FloatingLaunchDoubleTap", true).commit();
        Robolectric.buildService(BootService.class).create();
        View icon = windows().get(0);

        long t = SystemClock.uptimeMillis();
        tap(icon, t);
        // A lone tap followed by a full second's wait must not start anything in double-tap mode.
        idle(1000);
        assertNull("a single tap does nothing in double-tap mode", shadowOf(app).getNextStartedActivity());

        t = SystemClock.uptimeMillis();
        tap(icon, t);
        // The second tap comes 100 ms after the first, so the two count as one double tap, which
        // opens GesturesPad rather than GesturesActivity.
        tap(icon, t + 100);
        idle(1000);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(GesturesPad.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void fadesWhenTranslucentAndFollowsOrientation() {
        prefs.edit().putBoolean("FloatingLaunchTranslucent", false).commit();
        ServiceController<BootService> opaque = Robolectric.buildService(BootService.class).create();
        // With translucency off, creation puts no animation on the icon.
        assertNull("no fade unless translucent", opaque.get().launcherIcon.getAnimation());
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(100);
        Animation turned = opaque.get().launcherIcon.getAnimation();
        // After the configuration change an animation is set; evaluating it 60 s in shows its
        // alpha still 1, so an opaque icon never fades.
        turned.setStartTime(0);
        Transformation kept = new Transformation();
        turned.getTransformation(60000, kept);
        assertEquals("nor after turning", 1f, kept.getAlpha(), 0.01f);
        opaque.destroy();

        // Opacity 60 and fade after 3 give alpha 1.0 up to 3000 ms and 0.6 once the fade's own
        // duration has passed; portrait and landscape places are saved separately.
        prefs.edit().putBoolean("FloatingLaunchTranslucent", true)
                .putInt("FloatingLaunchOpacity", 60).putInt("FloatingLaunchFadeAfter", 3)
                .putInt("FloatingLaunchX", 40).putInt("FloatingLaunchY", 300)
                .putInt("FloatingLaunchLandX", 500).putInt("FloatingLaunchLandY", 20).commit();
        BootService service = Robolectric.buildService(BootService.class).create().get();
        View icon = windows().get(0);

        // Fully shown for FloatingLaunchFadeAfter seconds, then at FloatingLaunchOpacity.
        Animation fade = service.launcherIcon.getAnimation();
        fade.setStartTime(0);
        Transformation t = new Transformation();
        // At 2990 ms, just short of the 3 s hold, the icon is still fully shown.
        fade.getTransformation(2990, t);
        assertEquals(1f, t.getAlpha(), 0.01f);
        fade.getTransformation(3000 + fade.getDuration(), t);
        assertEquals(0.6f, t.getAlpha(), 0.01f);

        // setQualifiers changes the configuration; the broadcast is what makes the service move
        // the icon, taking the Land keys in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(100);
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(500, lp.x);
        assertEquals(20, lp.y);

        RuntimeEnvironment.setQualifiers("+port");
        // Turning back to portrait restores the portrait keys 40 and 300.
        app.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        idle(100);
        lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        assertEquals(40, lp.x);
        assertEquals(300, lp.y);
    }

    @Test
    public void longPressDragMovesAndSavesElseToasts() {
        prefs.edit().putInt("FloatingLaunchX", 10).putInt("FloatingLaunchY", 100).commit();
        BootService service = Robolectric.buildService(BootService.class).create().get();
        View icon = windows().get(0);

        // A drag without the long press: a toast, the icon stays.
        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 20, 110));
        // The finger travels 200 by 300 within 60 ms, before the long-press timeout, so the icon
        // is not in move mode and only shows overlayMoveNoPress.
        icon.dispatchTouchEvent(event(t, t + 50, MotionEvent.ACTION_MOVE, 220, 410));
        icon.dispatchTouchEvent(event(t, t + 60, MotionEvent.ACTION_UP, 220, 410));
        assertEquals(app.getString(R.string.overlayMoveNoPress), ShadowToast.getTextOfLatestToast());
        assertEquals(10, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);

        // A long press, then the drag: the icon moves by the finger's travel and the place is saved.
        t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 20, 110));
        // Waiting past the long-press timeout puts the icon into move mode before the move
        // arrives.
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        long later = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, later, MotionEvent.ACTION_MOVE, 220, 410));
        icon.dispatchTouchEvent(event(t, later + 10, MotionEvent.ACTION_UP, 220, 410));
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) icon.getLayoutParams();
        // The icon started at 10,100 and the finger went from 20,110 to 220,410, a travel of
        // 200,300, so the new place is 210,400 and is stored.
        assertEquals(210, lp.x);
        assertEquals(400, lp.y);
        assertEquals(210, prefs.getInt("FloatingLaunchX", -1));
        assertEquals(400, prefs.getInt("FloatingLaunchY", -1));
        idle(1000);
        assertNull("a move is no tap", shadowOf(app).getNextStartedActivity());

        // Locked: the long-pressed drag only toasts.
        prefs.edit().putBoolean("FloatingLaunchLocked", true).commit();
        // The service holds its preferences in memory, so the lock takes effect only after
        // loadPreferences.
        service.loadPreferences();
        t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 220, 410));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        later = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, later, MotionEvent.ACTION_MOVE, 20, 110));
        icon.dispatchTouchEvent(event(t, later + 10, MotionEvent.ACTION_UP, 20, 110));
        assertEquals(app.getString(R.string.overlayMoveLocked), ShadowToast.getTextOfLatestToast());
        // Still 210: the locked icon did not follow the finger.
        assertEquals(210, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
    }

    @Test
    public void dropOnCloseRemovesIconPostsNotificationAndStops() {
        // The close panel is used where the icon is moved by system drag and drop (Samsung).
        ShadowBuild.setManufacturer("Samsung");
        prefs.edit().putInt("FloatingLaunchClosePosition", 4).commit();
        BootService service = Robolectric.buildService(BootService.class).create().get();
        View icon = windows().get(0);

        long t = SystemClock.uptimeMillis();
        icon.dispatchTouchEvent(event(t, t, MotionEvent.ACTION_DOWN, 20, 110));
        idle(ViewConfiguration.getLongPressTimeout() + 100);
        // A move after the long press starts a system drag: a second window, the close panel, is
        // added and the icon itself is hidden.
        icon.dispatchTouchEvent(event(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 220, 410));
        assertEquals("icon and close panel", 2, windows().size());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        // The X in the centre scales in fully opaque.
        assertEquals(255, service.closeIcon.getImageAlpha());
        // The test replays the system's drag events itself, so it needs the clip the icon passed
        // to startDrag.
        ClipData clip = ShadowWindowManagerGlobal.getLastDragClipData();
        assertNotNull(clip);

        // The system tells the panel's window of the drag, then drops on the X.
        idle(100);
        View panel = (View) service.closeIcon.getParent();
        // Drop point is the panel's centre, where the X is shown.
        float x = panel.getLeft() + panel.getWidth() / 2f;
        float y = panel.getTop() + panel.getHeight() / 2f;
        // DRAG_STARTED goes first so the panel's listener accepts the drag before the drop
        // arrives.
        service.closeView.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DRAG_STARTED, x, y, 0, 0, 0, null,
                clip.getDescription(), null, null, null, false));
        service.closeView.dispatchDragEvent(DragEvent.obtain(DragEvent.ACTION_DROP, x, y, 0, 0, 0, null,
                clip.getDescription(), clip, null, null, false));
        // Idling lets the icon's removal and the service's stopSelf run.
        idle(1000);

        assertFalse(service.isLauncherShown());
        assertTrue(windows().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Closing leaves a notification whose tap starts BootService again, so the icon can be
        // brought back after the service stopped itself.
        NotificationManager nm = (NotificationManager) BootService.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification closed = shadowOf(nm).getNotification(262626);
        assertNotNull(closed);
        assertTrue(shadowOf(closed.contentIntent).isServiceIntent());
        Intent again = shadowOf(closed.contentIntent).getSavedIntent();
        assertEquals(BootService.class.getName(), again.getComponent().getClassName());
    }
}
