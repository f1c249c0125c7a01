/*
 * Tests the gestures pad activity: it loads saved gestures in a background task, lists those
 * enabled for the pad in a grid or a list, and runs a gesture when its row is tapped. setUp makes
 * AsyncTask run on the calling thread and registers a browser for http VIEW intents, so a URL
 * gesture has an icon to show. Each test writes gestures and preferences through TestSupport,
 * opens the activity through its lifecycle, idles the looper, and inspects the adapter, views,
 * toasts and started activities. The controller field holds the last opened pad, which tearDown
 * closes.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.time.Duration;

/** Job 3 of the overlay issue: the gestures pad (GesturesPad, LoadPadTask, PadAdapter). */
@RunWith(RobolectricTestRunner.class)
public class OverlayPadTest {

    private Application app;
    private ActivityController<GesturesPad> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetGestures();
        // The pad's loading task runs at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A browser, whose icon the pad shows for a URL gesture.
        PackageInfo browser = new PackageInfo();
        browser.packageName = "org.example.browser";
        browser.applicationInfo = new ApplicationInfo();
        browser.applicationInfo.packageName = browser.packageName;
        // Installing the package makes it known to the package manager, so its icon can be looked
        // up.
        shadowOf(app.getPackageManager()).installPackage(browser);
        ResolveInfo view = new ResolveInfo();
        view.activityInfo = new ActivityInfo();
        view.activityInfo.packageName = browser.packageName;
        view.activityInfo.name = "org.example.browser.Browse";
        view.activityInfo.applicationInfo = browser.applicationInfo;
        // A VIEW intent for an http URI now resolves to the browser, which gives the URL gestures
        // a handler to take their icon from.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("http://")), view);
    }

    @After
    public void tearDown() {
        // Null when a test has cleared the controller because its activity was only created and is
        // finishing.
        if (controller != null) controller.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private GesturesPad openPad() {
        // setup() runs create, start and resume; the idle lets posted work, such as hiding the
        // loading panel, finish.
        controller = Robolectric.buildActivity(GesturesPad.class).setup();
        idle();
        return controller.get();
    }

    /** Binds the row as the pad's view would, then taps it. */
    private static void tapItem(GesturesPad pad, int position) {
        // A null convertView builds a fresh row; performItemClick then calls the pad's item click
        // listener as a real tap would.
        View row = pad.adapter.getView(position, null, pad.gesturesView);
        pad.gesturesView.performItemClick(row, position, pad.adapter.getItemId(position));
    }

    @Test
    public void listsPadGesturesAndRunsOneOnTap() {
        TestSupport.installLicenceKey(app);
        TestSupport.addGesture(app, "201\tsite\tOpen the site\t6\thttp://example.com/pad", TestSupport.line());
        TestSupport.addGesture(app, "202\thidden\tNot on the pad\t6\thttp://example.com/hidden", TestSupport.ell());
        // GPAD plus a gesture id, set false, keeps that gesture off the pad, so only 201 is
        // listed.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("GPAD202", false).commit();

        GesturesPad pad = openPad();

        assertTrue(pad.gesturesView instanceof GridView);
        assertEquals(1, pad.adapter.getCount());
        assertEquals("201", pad.adapter.getItem(0).id);
        assertEquals(View.GONE, pad.loadingPanel.getVisibility());
        View row = pad.adapter.getView(0, null, pad.gesturesView);
        assertEquals("Open the site", ((TextView) row.findViewById(R.id.padItemLabel)).getText().toString());
        // The icon comes from the browser registered in setUp.
        assertNotNull(((android.widget.ImageView) row.findViewById(R.id.padItemIcon)).getDrawable());

        tapItem(pad, 0);
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("http://example.com/pad"), started.getData());
        assertTrue("GesturePadAutoHide closes the pad", pad.isFinishing());
    }

    @Test
    public void listModeAndEmptyMessages() throws Exception {
        TestSupport.installLicenceKey(app);
        // GesturePadGridView false selects a ListView; GPAD301 is switched off before gesture 301
        // exists.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("GesturePadGridView", false).putBoolean("GPAD301", false).commit();

        GesturesPad pad = openPad();
        assertTrue(pad.gesturesView instanceof ListView);
        // No gestures saved at all gives gestures_empty_pad.
        assertEquals(View.VISIBLE, pad.emptyView.getVisibility());
        assertEquals(app.getString(R.string.gestures_empty_pad), pad.emptyView.getText().toString());
        controller.pause().stop().destroy();

        TestSupport.addGesture(app, "301\tsite\tOpen the site\t6\thttp://example.com/pad", TestSupport.line());
        pad = openPad();
        // With 301 saved but deselected the count is 0 and the message is gestures_no_selection,
        // so an empty store and an empty selection are told apart.
        assertEquals(0, pad.adapter.getCount());
        assertEquals(app.getString(R.string.gestures_no_selection), pad.emptyView.getText().toString());
        controller.pause().stop().destroy();

        // A gesture file of one byte cannot be loaded, which shows gestures_error_loading.
        Files.write(AppUtils.getGestureFile(app).toPath(), new byte[] {1});
        pad = openPad();
        assertEquals(app.getString(R.string.gestures_error_loading), pad.emptyView.getText().toString());
    }

    @Test
    public void withoutKeyToastsClosesAndLoadsNothing() {
        TestSupport.addGesture(app, "201\tsite\tOpen the site\t6\thttp://example.com/pad", TestSupport.line());

        // Only create(): without a key the activity toasts and finishes there, before any layout
        // or adapter is made.
        controller = Robolectric.buildActivity(GesturesPad.class).create();
        GesturesPad pad = controller.get();
        idle();

        assertEquals(app.getString(R.string.noProVersionMsg), ShadowToast.getTextOfLatestToast());
        assertTrue(pad.isFinishing());
        assertNull("no layout, no loading", pad.gesturesView);
        assertNull(pad.adapter);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Cleared so tearDown leaves this finishing activity alone.
        controller = null;
    }
}
