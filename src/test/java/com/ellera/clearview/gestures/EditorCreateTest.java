/*
 * Drives GestureBuilder and GestureCreate under Robolectric against a gesture library file, then
 * checks the file itself. Strokes are sent to the editor's overlay as real touch events, and the
 * app picker is answered by faking the AppsListActivity result. Saves are checked by reloading the
 * library, counting samples and running AppUtils.recognizeGesture. As the edit intent's extras
 * show, entries are tab-separated: id, name, action label, action number and target. The main
 * looper is idled after each step so that posted work has run before the checks.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;

/** The gesture editor: create (job 2) and edit (job 3), and the rules a save must pass. */
@RunWith(RobolectricTestRunner.class)
public class EditorCreateTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetGestures();
        // The list and the pickers load in AsyncTasks: run their background work at once.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The library file stays in this test's application (GestureBuilder keeps the first's).
        AppUtils.getGestureFile(app);
    }

    /** Draws one stroke through the x,y pairs on the overlay, as a finger would. */
    static void draw(GestureOverlayView overlay, float... xy) {
        // Every event shares t as its down time, and event times grow by 5 ms per array index.
        long t = SystemClock.uptimeMillis();
        // This is the index of the last x. For the 14 values of LINE it is 12: the pairs at
        // indices 2 to 12 become six moves, and the up event repeats (260, 100) at t + 70.
        int last = xy.length - 2;
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i <= last; i += 2) {
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 5, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 5, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
        // Runs whatever the touch events posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A horizontal stroke of seven points along y = 100, from x 20 to 260.
     */
    static final float[] LINE = {20, 100, 60, 100, 100, 100, 140, 100, 180, 100, 220, 100, 260, 100};

    static void drawAndNext(GestureCreate editor, float[] stroke) {
        draw(editor.gestureOverlay, stroke);
        // One press after each stroke keeps the sample. The press after the last sample saves.
        editor.createButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks the app through the editor's app picker, answering for AppsListActivity. */
    static void pickApp(GestureCreate editor, String label, String pkg) {
        editor.targetView.performClick();
        // Tapping the target must start AppsListActivity for a result. That request is then
        // answered with the extras a picker returns.
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(AppsListActivity.class.getName(), started.getComponent().getClassName());
        Intent result = new Intent(Intent.ACTION_MAIN).setPackage(pkg);
        // The cast selects the CharSequence overload of putExtra, so the label arrives as a
        // CharSequence extra.
        result.putExtra("appName", (CharSequence) label);
        result.putExtra("appIndent", pkg);
        shadowOf(editor).receiveResult(started, Activity.RESULT_OK, result);
    }

    private GestureLibrary library() {
        // The file is read afresh each time, so the checks see what was written, not a cached
        // library.
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(app));
        library.load();
        return library;
    }

    @Test
    public void addButtonCreatesGestureWithThreeSamplesThatTheRecogniserFinds() {
        // A second gesture is seeded first to show that the save leaves it intact.
        TestSupport.addGesture(app, "7\tEll\tClock\t0\tcom.example.clock", TestSupport.ell());
        GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        builder.addButton.performClick();
        // Advancing looper time lets delayed work started by the click run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent create = shadowOf(builder).getNextStartedActivityForResult().intent;
        assertEquals(GestureCreate.class.getName(), create.getComponent().getClassName());

        // The editor is built from the intent the list started, as the system would launch it.
        GestureCreate editor = Robolectric.buildActivity(GestureCreate.class, create).setup().get();
        editor.nameText.setText("Line");
        pickApp(editor, "Mail", "com.example.mail");
        drawAndNext(editor, LINE);
        // The kept sample stays on the overlay while the next is drawn.
        assertEquals(editor.lastGesture, editor.gestureOverlay.getGesture());
        drawAndNext(editor, LINE);
        // After two samples the button reads as createDone, so the third press saves.
        assertEquals(app.getString(R.string.createDone), editor.createButton.getText().toString());
        drawAndNext(editor, LINE);

        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertTrue(AppUtils.isGesturesDirty());
        Set<String> entries = library().getGestureEntries();
        assertEquals(2, entries.size());
        String saved = null;
        for (String entry : entries) {
            // The editor assigns the new id, so the new entry is found as the one that is not the
            // seeded 7.
            if (!entry.startsWith("7\t")) {
                saved = entry;
            }
        }
        String[] fields = AppUtils.splitActionData(saved);
        // Everything after the id field is compared, since the id itself is not fixed.
        assertEquals("Line\tMail\t0\tcom.example.mail", saved.substring(fields[0].length() + 1));
        assertEquals(3, library().getGestures(saved).size());
        // Each entry is recognised as its own: the new one from a separately drawn line, and the
        // seeded ell unchanged.
        assertEquals(saved, AppUtils.recognizeGesture(app, TestSupport.line()));
        assertEquals("7\tEll\tClock\t0\tcom.example.clock", AppUtils.recognizeGesture(app, TestSupport.ell()));

        // RESULT_OK for request 1 reloads the list, which now shows both, by name.
        shadowOf(builder).receiveResult(create, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, builder.gestureAdapter.getCount());
        assertEquals("Ell", ((GestureItem) builder.gestureAdapter.getItem(0)).name);
        assertEquals("Line", ((GestureItem) builder.gestureAdapter.getItem(1)).name);
    }

    /**
     * An L shape: down the left side from y 20 to 260, then right along y 260 to x 260.
     */
    static final float[] ELL = {20, 20, 20, 80, 20, 140, 20, 200, 20, 260, 80, 260, 140, 260, 200, 260, 260, 260};

    @Test
    public void tappingARowEditsTheGestureUnderItsOwnId() {
        TestSupport.addGesture(app, "42\tLine\tMail\t0\tcom.example.mail", TestSupport.line());
        TestSupport.addGesture(app, "7\tZed\tClock\t0\tcom.example.clock", TestSupport.stroke(0, 0, 300, 0, 0, 300, 300, 300));
        GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        // A real row view is created because performItemClick takes the row as well as its
        // position.
        android.view.View row = builder.gestureAdapter.getView(0, null, builder.gridView);
        builder.gridView.performItemClick(row, 0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        Intent edit = shadowOf(builder).getNextStartedActivityForResult().intent;
        // The edit intent carries the entry split into fields, and the full entry as GestureName,
        // which the save below replaces.
        assertEquals("42", edit.getStringExtra("GestureID"));
        assertEquals("42\tLine\tMail\t0\tcom.example.mail", edit.getStringExtra("GestureName"));
        assertEquals("Line", edit.getStringExtra("GestureLabel"));
        assertEquals(0, edit.getIntExtra("GestureAction", -1));
        assertEquals("com.example.mail", edit.getStringExtra("GestureIntent"));
        assertEquals("Mail", edit.getStringExtra("GestureActionLabel"));

        GestureCreate editor = Robolectric.buildActivity(GestureCreate.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Line", editor.nameText.getText().toString());
        // The stored sample is on the overlay before anything is drawn.
        assertEquals(editor.gesture, editor.gestureOverlay.getGesture());
        // Set once the box is laid out, the gesture is centred in it.
        android.graphics.RectF bounds = new android.graphics.RectF();
        editor.gestureOverlay.getGesturePath().computeBounds(bounds, true);
        assertEquals(editor.gestureOverlay.getWidth() / 2f, bounds.centerX(), 1);
        assertEquals(editor.gestureOverlay.getHeight() / 2f, bounds.centerY(), 1);

        // Another action: the built-in recent-apps screen, the only one offered for apps.
        editor.builtInButton.performClick();
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.pMenuAppsRecent).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.pMenuCallContacts).isVisible());
        assertFalse(popup.getMenu().findItem(R.id.pMenuShortcutWIFI).isVisible());
        popup.getMenu().performIdentifierAction(R.id.pMenuAppsRecent, 0);
        // Drawing over the edited gesture asks for three new samples.
        drawAndNext(editor, ELL);
        // The editor is still open after one sample: it waits for all three.
        assertFalse(editor.isFinishing());
        drawAndNext(editor, ELL);
        drawAndNext(editor, ELL);

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        GestureLibrary library = library();
        assertEquals(2, library.getGestureEntries().size());
        // The old key is removed rather than kept beside the new one, as the count of 2 confirms.
        assertNull(library.getGestures("42\tLine\tMail\t0\tcom.example.mail"));
        // Same id 42 and name, with the new action's label, number and target.
        String entry = "42\tLine\tRecent apps\t0\t<>30";
        assertEquals(3, library.getGestures(entry).size());
        assertEquals(entry, AppUtils.recognizeGesture(app, TestSupport.ell()));
    }

    @Test
    public void savingWithoutRedrawingKeepsTheSamples() {
        TestSupport.addGesture(app, "42\tLine\tMail\t0\tcom.example.mail", TestSupport.line());
        // The edit intent is built by hand, with one stored sample as Gesture, so nothing is drawn
        // in this test.
        Intent edit = new Intent(app, GestureCreate.class)
                .putExtra("Gesture", library().getGestures("42\tLine\tMail\t0\tcom.example.mail").get(2))
                .putExtra("GestureID", "42")
                .putExtra("GestureName", "42\tLine\tMail\t0\tcom.example.mail")
                .putExtra("GestureLabel", "Line")
                .putExtra("GestureAction", 0)
                .putExtra("GestureIntent", "com.example.mail")
                .putExtra("GestureActionLabel", "Mail");
        GestureCreate editor = Robolectric.buildActivity(GestureCreate.class, edit).setup().get();
        shadowOf(editor).clickMenuItem(R.id.createHelp);
        Intent help = shadowOf(editor).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        // Help page 3 with EDITGESTURE set is what the editor sends while editing.
        assertEquals(3, help.getIntExtra("HELP", 0));
        assertTrue(help.getBooleanExtra("EDITGESTURE", false));

        editor.nameText.setText("Straight");
        // With no new drawing, a single press saves at once under the new name.
        editor.createButton.performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String entry = "42\tStraight\tMail\t0\tcom.example.mail";
        assertEquals(Set.of(entry), library().getGestureEntries());
        // All three stored samples are carried over, not only the one passed in the intent.
        assertEquals(3, library().getGestures(entry).size());
        assertEquals(entry, AppUtils.recognizeGesture(app, TestSupport.line()));
    }

    /** Draws three samples and names the gesture; the action is left to the caller. */
    private GestureCreate drawnEditor(String name) {
        // Built without an intent, so the editor starts empty rather than editing an entry.
        GestureCreate editor = Robolectric.buildActivity(GestureCreate.class).setup().get();
        editor.nameText.setText(name);
        // Only two samples are drawn here; assertRefused draws the third before pressing the
        // button.
        drawAndNext(editor, LINE);
        drawAndNext(editor, LINE);
        return editor;
    }

    private void assertRefused(GestureCreate editor, int message) {
        draw(editor.gestureOverlay, LINE);
        editor.createButton.performClick();
        // A refused save leaves the editor open and gives its reason in the latest toast.
        assertFalse(editor.isFinishing());
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void refusesEmptyOrTabbedNamesDuplicatesAndMissingActions() {
        TestSupport.addGesture(app, "7\tEll\tMail\t0\tcom.example.mail", TestSupport.ell());

        GestureCreate editor = drawnEditor("   ");
        pickApp(editor, "Mail", "com.example.mail");
        // A name made only of spaces counts as empty.
        assertRefused(editor, R.string.errorInvalidName);

        editor = drawnEditor("Two\tparts");
        pickApp(editor, "Mail", "com.example.mail");
        assertRefused(editor, R.string.errorInvalidName);

        editor = drawnEditor("ell");
        pickApp(editor, "Mail", "com.example.mail");
        // Lowercase ell clashes with the seeded Ell of the same action, so the name comparison
        // ignores case.
        assertRefused(editor, R.string.errorDuplicateGesture);

        editor = drawnEditor("Line");
        // No app was picked, so there is no action.
        assertRefused(editor, R.string.createNoAction);

        // A web address without a scheme has no host, and so no label.
        editor = drawnEditor("Web");
        // Position 6 is the web-address action, stored as 6 in the saved entry below.
        editor.actionSpinner.setSelection(6);
        // Lets the spinner's selection reach the editor before the text is set.
        shadowOf(Looper.getMainLooper()).idle();
        editor.actionText.setText("example.com");
        assertRefused(editor, R.string.createNoUrl);

        // Nothing refused was written: only the seeded gesture remains.
        assertEquals(1, library().getGestureEntries().size());

        // Fixed, the same editor saves: the address trimmed, its host as the label.
        editor.actionText.setText("  http://www.example.com/news  ");
        editor.createButton.performClick();
        assertTrue(editor.isFinishing());
        String saved = null;
        for (String entry : library().getGestureEntries()) {
            if (!entry.startsWith("7\t")) {
                // The id is dropped because it is new on each run.
                saved = entry.substring(entry.indexOf('\t') + 1);
            }
        }
        assertEquals("Web\tExample\t6\thttp://www.example.com/news", saved);
    }
}
