/*
 * Tests the gesture list screen against a library file seeded with three gestures whose names sort
 * to Ell, Line and zed. Row actions are reached by long-pressing a row, clicking an item of its
 * four-entry context menu, then answering the dialog it opens. Results are checked in the reloaded
 * library file, the adapter's names, the latest toast, and the default shared preferences of
 * GestureBuilder.appContext. Background loading runs inline and the main looper is idled after
 * each step, so dialogs and reloads finish before the assertions.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

/** The gesture list: listing (job 1), rename (job 4), delete and delete all (job 5). */
@RunWith(RobolectricTestRunner.class)
public class EditorListTest {

    private static final String LINE = "42\tLine\tMail\t0\tcom.example.mail";
    /**
     * Shares its action with LINE, which the duplicate check on rename relies on.
     */
    private static final String ELL = "7\tEll\tMail\t0\tcom.example.mail";
    private static final String ZED = "9\tzed\tWi-Fi\t4\t5";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestSupport.resetGestures();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // GestureBuilder keeps the first test's application context (a static final): its
        // settings are the ones the list reads; start them clean, and keep the library file here.
        prefs().edit().clear().commit();
        AppUtils.getGestureFile(app);
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(GestureBuilder.appContext);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GestureLibrary library() {
        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(app));
        library.load();
        return library;
    }

    private ActivityController<GestureBuilder> openList() {
        // The gestures are seeded out of name order, so it is the list's sort that puts them in
        // order.
        TestSupport.addGesture(app, ZED, TestSupport.stroke(0, 0, 300, 0, 0, 300, 300, 300));
        TestSupport.addGesture(app, LINE, TestSupport.line());
        TestSupport.addGesture(app, ELL, TestSupport.ell());
        // setup runs the activity through create, start and resume. The idle then lets the inline
        // load deliver its results.
        ActivityController<GestureBuilder> controller = Robolectric.buildActivity(GestureBuilder.class).setup();
        idle();
        return controller;
    }

    /**
     * The names in adapter order, which is the order the list shows them.
     */
    private static String[] names(GestureBuilder builder) {
        String[] names = new String[builder.gestureAdapter.getCount()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((GestureItem) builder.gestureAdapter.getItem(i)).name;
        }
        return names;
    }

    /** Long-presses the row of the given position and chooses an option of the context menu. */
    private static void chooseOption(GestureBuilder builder, int position, int option) {
        View row = builder.gestureAdapter.getView(position, null, builder.gridView);
        // The long-click listener is called directly, with the position also passed as the id.
        builder.gridView.getOnItemLongClickListener().onItemLongClick(builder.gridView, row, position, position);
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The context menu always offers four options. The tests below use option 2 to rename and
        // option 3 to delete.
        assertEquals(4, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(option);
        idle();
    }

    @Test
    public void listsGesturesByNameWithThumbnailAndActionAndSavesTheViewStyle() {
        GestureBuilder builder = openList().get();

        assertArrayEquals(new String[] {"Ell", "Line", "zed"}, names(builder));
        // Row 2 is zed, the third by name.
        View row = builder.gestureAdapter.getView(2, null, builder.gridView);
        assertEquals("zed", ((TextView) row.findViewById(R.id.txtGesture)).getText().toString());
        assertEquals(app.getString(R.string.gestureDetailTogglesWIFI),
                ((TextView) row.findViewById(R.id.txtGestureAction)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.imgGesture)).getDrawable());
        // A list that is not empty hides the empty message.
        assertEquals(View.GONE, builder.emptyMessage.getVisibility());

        // Grid/list: two columns, saved for the portrait orientation.
        shadowOf(builder).clickMenuItem(R.id.mViewOption);
        // Time is advanced rather than only idled, so that delayed work from the switch runs.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(2, builder.gridView.getNumColumns());
        assertTrue(prefs().getBoolean("PortGridView", false));
        View gridRow = builder.gestureAdapter.getView(0, null, builder.gridView);
        assertEquals("Ell", ((TextView) gridRow.findViewById(R.id.txtGesture)).getText().toString());

        shadowOf(builder).clickMenuItem(R.id.action_gestures_help);
        Intent help = shadowOf(builder).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(2, help.getIntExtra("HELP", 0));
    }

    @Test
    public void anEmptyLibraryShowsTheEmptyMessageAndAnUnreadableOneTheError() throws Exception {
        GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
        idle();

        assertEquals(0, builder.gestureAdapter.getCount());
        assertEquals(View.VISIBLE, builder.emptyMessage.getVisibility());
        assertEquals(app.getString(R.string.gestures_empty), builder.emptyMessage.getText().toString());
        assertEquals(View.VISIBLE, builder.addButton.getVisibility());

        // A single byte is not a readable library, so the next load fails.
        Files.write(AppUtils.getGestureFile(app).toPath(), new byte[] {1});
        builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
        idle();
        assertEquals(app.getString(R.string.gestures_error_loading), builder.emptyMessage.getText().toString());
        // After a load error the add button is hidden, unlike the empty case where it shows.
        assertEquals(View.GONE, builder.addButton.getVisibility());
    }

    @Test
    public void aGridScrollNoFingerStartedStillBindsItsNewRows() {
        // No touch has set a scroll direction: the rows scrolled in are bound without animation.
        for (int i = 10; i < 30; i++) {
            // Twenty gestures, G10 to G29, are enough rows for the grid to scroll.
            TestSupport.addGesture(app, i + "\tG" + i + "\tMail\t0\tcom.example.mail", TestSupport.line());
        }
        GestureBuilder builder = Robolectric.buildActivity(GestureBuilder.class).setup().get();
        idle();
        // Switches to the grid before scrolling.
        shadowOf(builder).clickMenuItem(R.id.mViewOption);
        idle();

        builder.gridView.smoothScrollToPosition(19);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Position 19 being the last visible one shows the scroll reached its target and the rows
        // on the way were bound.
        assertEquals(19, builder.gridView.getLastVisiblePosition());
    }

    @Test
    public void renameKeepsIdAndSamplesAndRefusesTabsAndDuplicates() {
        // Line holds six samples: the rename keeps every one.
        TestSupport.addGesture(app, LINE, TestSupport.line());
        GestureBuilder builder = openList().get();
        // The id of one sample, checked after the rename to show the samples were carried over
        // rather than redrawn.
        long sampleId = library().getGestures(LINE).get(2).getID();

        chooseOption(builder, 1, 2);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // The rename field starts out holding the current name.
        assertEquals("Line", GestureBuilder.renameEditText.getText().toString());

        GestureBuilder.renameEditText.setText("Str\taight");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tabs are refused because they separate the entry's fields.
        assertEquals(app.getString(R.string.errorInvalidName), ShadowToast.getTextOfLatestToast());
        // Ell has the same action: a second gesture of that name and action is refused.
        GestureBuilder.renameEditText.setText("ELL");
        // Compared ignoring case, ELL clashes with Ell.
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.errorDuplicateGesture), ShadowToast.getTextOfLatestToast());
        // A refused rename leaves the dialog open and the entry unchanged.
        assertTrue(rename.isShowing());
        assertTrue(library().getGestureEntries().contains(LINE));

        // Surrounding spaces are trimmed from the saved name, as the entry below shows.
        GestureBuilder.renameEditText.setText(" Straight ");
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(rename.isShowing());
        assertEquals(app.getString(R.string.gestures_rename_success), ShadowToast.getTextOfLatestToast());
        GestureLibrary library = library();
        assertNull(library.getGestures(LINE));
        String renamed = "42\tStraight\tMail\t0\tcom.example.mail";
        assertEquals(6, library.getGestures(renamed).size());
        assertEquals(sampleId, library.getGestures(renamed).get(2).getID());
        assertArrayEquals(new String[] {"Ell", "Straight", "zed"}, names(builder));
        // A rename marks the library changed, which the backup on leaving depends on.
        assertTrue(AppUtils.isGesturesDirty());
    }

    @Test
    public void deleteWarnsOfItsSwipeSpotAndClearsItsPadSettingThenDeleteAllRemovesTheFile() throws Exception {
        // With the swipe spots off, a spot's use is read from its saved action.
        ((ClearViewGestures) app).setGesturesEnabled(false);
        SharedPreferences prefs = prefs();
        // GPAD42 is the pad setting of gesture 42. LeftUpperAction is a swipe spot's key plus
        // Action, here pointing at id 42.
        prefs.edit().putBoolean("GPAD42", false).putString("LeftUpperAction", "42").apply();
        ActivityController<GestureBuilder> controller = openList();
        GestureBuilder builder = controller.get();

        // Option 3, delete, on row 1, which is Line.
        chooseOption(builder, 1, 3);
        // Turned while the question is open: the rebuilt list loses the row.
        builder = controller.recreate().get();
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The message mentions the swipe spot because LeftUpperAction holds 42.
        assertEquals(app.getString(R.string.editDeleteDlgMsgSS), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(library().getGestureEntries().contains(LINE));
        assertEquals(2, library().getGestureEntries().size());
        // The delete also removes the gesture's GPAD setting.
        assertFalse(prefs.contains("GPAD42"));
        assertArrayEquals(new String[] {"Ell", "zed"}, names(builder));
        assertEquals(app.getString(R.string.gestures_delete_success), ShadowToast.getTextOfLatestToast());

        // A gesture no swipe spot uses gets the plain question.
        chooseOption(builder, 0, 3);
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.editDeleteDlgMessage), shadowOf(confirm).getMessage().toString());
        // Cancelling leaves both gestures.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, library().getGestureEntries().size());
        // A confirm dialog restored after the process was killed has no tag to act on: confirming does nothing.
        ConfirmDialogFragment.newInstance(R.string.editDeleteDlgTitle, R.string.editDeleteDlgMessage,
                R.string.dlgDeletePositive, R.string.dlgDeleteNegative).show(builder.getFragmentManager(), "dlgConfirmDelete");
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, library().getGestureEntries().size());

        // Leaving after a change copies the library to the auto backup.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A snapshot of the library, to compare with the backup byte for byte.
        byte[] saved = Files.readAllBytes(AppUtils.getGestureFile(app).toPath());
        // Stopping the screen writes the backup and clears the dirty flag the delete set.
        controller.pause().stop();
        assertArrayEquals(saved, Files.readAllBytes(AppUtils.autoBackupFile.toPath()));
        assertFalse(AppUtils.isGesturesDirty());
        // Brought back to the foreground for the delete-all that follows.
        controller.start().resume();
        idle();

        shadowOf(builder).clickMenuItem(R.id.action_gestures_deleteAll);
        idle();
        confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.editDeleteAllDlgMessage), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Delete all removes the file rather than emptying it.
        assertFalse(AppUtils.getGestureFile(app).exists());
        assertEquals(0, builder.gestureAdapter.getCount());
        assertEquals(View.VISIBLE, builder.emptyMessage.getVisibility());
        // A refresh then finds no file: still an empty list, not the old gestures or an error.
        shadowOf(builder).clickMenuItem(R.id.mRefresh);
        idle();
        assertEquals(0, builder.gestureAdapter.getCount());
        // The empty message is shown, not gestures_error_loading.
        assertEquals(app.getString(R.string.gestures_empty), builder.emptyMessage.getText().toString());
    }
}
