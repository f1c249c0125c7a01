/*
 * Walks HelpActivity's seven-page tour with synthetic flings and checks which of Skip, More,
 * Dismiss and the page footer show on each page. It then follows More into HelpManualActivity and
 * checks which asset page its WebView loads. setUp sets FirstRun to true, so the tests can see
 * that finishing the tour clears it and that a help page opened from a menu leaves it. The manual
 * test also drives the WebView client's link handling and back navigation, which rely on entries
 * pushed into the shadow's history.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

/** The help tour (HelpActivity) and the manual (HelpManualActivity). */
@RunWith(RobolectricTestRunner.class)
public class HelpTourTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("FirstRun", true).commit();
    }

    /** A quick horizontal swipe across the middle of the screen. */
    private static void fling(Activity activity, float fromX, float toX) {
        // Sends DOWN, one MOVE at the midpoint and UP, 10 ms apart at y 200; from 280 to 40 the
        // MOVE lands at 160, and a right-to-left swipe turns to the next page.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Advances the main looper by the helpOut resource's duration, so the delayed footer change
     * has run before the footer is read.
     */
    private void waitFooter(HelpActivity help) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(help.getResources().getInteger(R.integer.helpOut)));
    }

    private HelpManualActivity manual(Intent intent) {
        return Robolectric.buildActivity(HelpManualActivity.class, intent).setup().get();
    }

    /**
     * Returns the last URL loaded into the manual's WebView, as the shadow recorded it.
     */
    private static String loaded(HelpManualActivity manual) {
        ShadowWebView web = shadowOf((WebView) manual.findViewById(R.id.webView));
        return web.getLastLoadedUrl();
    }

    @Test
    public void tourTurnsPagesByFlingAndFinishClearsFirstRun() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        // A plain start with no extras opens on the first page, where only Skip shows and More and
        // Dismiss are gone.
        assertEquals(0, help.flipper.getDisplayedChild());
        assertEquals(7, help.flipper.getChildCount());
        assertEquals(View.VISIBLE, visibility(help, R.id.txtSkip));
        assertEquals(View.GONE, visibility(help, R.id.txtMore));
        assertEquals(View.GONE, visibility(help, R.id.txtDismiss));

        fling(help, 280, 40);
        assertEquals(1, help.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, visibility(help, R.id.txtMore));
        waitFooter(help);
        assertEquals(View.VISIBLE, visibility(help, R.id.txtFooter));
        // The footer shows the displayed index plus one over the child count, so index 1 of 7
        // reads 2 / 7.
        assertEquals("2 / 7", text(help, R.id.txtFooter));
        assertEquals("Skip", text(help, R.id.txtSkip));

        // A left-to-right fling goes back a page, and on the first page More and the footer hide
        // again.
        fling(help, 40, 280);
        assertEquals(0, help.flipper.getDisplayedChild());
        assertEquals(View.GONE, visibility(help, R.id.txtMore));
        assertEquals(View.GONE, visibility(help, R.id.txtFooter));

        // Seven flings from index 0 would reach index 7, but the tour stops at the last child,
        // index 6, where Skip turns into Finish.
        for (int i = 0; i < 7; i++) {
            fling(help, 280, 40);
        }
        assertEquals(6, help.flipper.getDisplayedChild());
        waitFooter(help);
        assertEquals("7 / 7", text(help, R.id.txtFooter));
        assertEquals("Finish", text(help, R.id.txtSkip));

        help.findViewById(R.id.txtMore).performClick();
        Intent more = shadowOf(app).getNextStartedActivity();
        assertEquals(HelpManualActivity.class.getName(), more.getComponent().getClassName());
        // More on the last page of the tour opens the manual on the settings index page.
        assertEquals("file:///android_asset/settingsIndex.htm", loaded(manual(more)));

        help.findViewById(R.id.txtSkip).performClick();
        // The default of true makes this fail unless Finish really wrote FirstRun as false.
        assertFalse(prefs.getBoolean("FirstRun", true));
        assertTrue(help.isFinishing());
    }

    @Test
    public void helpFromAMenuShowsOnlyItsPageWithDismissAndLeavesFirstRun() {
        // HELP 2 opens one page as help from a list: the fling below leaves it on index 2, Dismiss
        // replaces Skip, and FirstRun stays true.
        Intent fromList = new Intent(app, HelpActivity.class).putExtra("HELP", 2);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, fromList).setup().get();
        assertEquals(2, help.flipper.getDisplayedChild());
        assertEquals(View.VISIBLE, visibility(help, R.id.txtDismiss));
        assertEquals(View.GONE, visibility(help, R.id.txtSkip));
        assertEquals(View.GONE, visibility(help, R.id.txtFooter));
        fling(help, 280, 40);
        assertEquals(2, help.flipper.getDisplayedChild());

        help.findViewById(R.id.txtMore).performClick();
        assertEquals("file:///android_asset/gesturesActions.htm", loaded(manual(shadowOf(app).getNextStartedActivity())));
        help.findViewById(R.id.txtDismiss).performClick();
        assertTrue(help.isFinishing());
        assertTrue(prefs.getBoolean("FirstRun", false));
    }

    @Test
    public void editorHelpShowsTheEditorsPageAndItsManualPage() {
        // EDITGESTURE swaps page 3's header and notes for the editor text.
        Intent fromEditor = new Intent(app, HelpActivity.class).putExtra("HELP", 3).putExtra("EDITGESTURE", true);
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, fromEditor).setup().get();
        assertEquals(3, help.flipper.getDisplayedChild());
        assertEquals(app.getString(R.string.helpHeaderEdit), text(help, R.id.txtHeader3));
        // The notes are compared after Html.fromHtml because the view shows the rendered text, not
        // the markup.
        assertEquals(Html.fromHtml(app.getString(R.string.helpNotesEdit)).toString(), text(help, R.id.txtNotes3));

        help.findViewById(R.id.txtMore).performClick();
        assertEquals("file:///android_asset/editGestures.htm", loaded(manual(shadowOf(app).getNextStartedActivity())));
    }

    @Test
    public void manualLoadsThePageOfItsHelpCodeAndKeepsLinksAndBackInTheView() throws Exception {
        // HELP 5 together with SETTING selects settingGesturePad.htm.
        HelpManualActivity page = manual(new Intent(app, HelpManualActivity.class).putExtra("HELP", 5).putExtra("SETTING", true));
        assertEquals("file:///android_asset/settingGesturePad.htm", loaded(page));

        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).performSuccessfulPageLoadClientCallbacks(); // later loads run the client's callbacks
        // The client returns true and loads the link into the same view itself, so the loaded URL
        // changes without a new activity.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///android_asset/gesturesPad.htm"));
        assertEquals("file:///android_asset/gesturesPad.htm", loaded(page));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper has run the page-load callbacks, the loading panel is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.loadingPanel).getVisibility());
        // Robolectric's WebView keeps no history of its own: enter the two pages seen.
        shadowOf(web).pushEntryToHistory("file:///android_asset/settingGesturePad.htm");
        shadowOf(web).pushEntryToHistory("file:///android_asset/gesturesPad.htm");
        // With two history entries the first back calls goBack once and keeps the screen open; the
        // second back has nothing left to go back to and finishes the activity.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
