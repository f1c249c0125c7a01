/*
 * Robolectric tests for the three pickers and for how the editor stores what they return. The app
 * picker lists launcher activities sorted by label, filters them from a search box, and returns a
 * launch intent. The shortcut picker asks the tapped activity for a shortcut and passes its answer
 * on. The toggle picker returns a row position. Package-manager entries are faked through
 * installActivity, and AsyncTask work runs inline unless a test swaps the executor. saveWithPicked
 * drives the editor through a picker round trip and reads back the stored gesture entry, which the
 * last test checks for each action type.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The pickers: apps (job 6), shortcuts (job 7), toggles (job 8), and how the editor takes their answers. */
@RunWith(RobolectricTestRunner.class)
public class EditorPickerTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Runs before each test, ahead of the gesture-file call, so every test starts from the
        // gesture state these helpers set up.
        TestSupport.resetGestures();
        AppUtils.getGestureFile(app);
        // AsyncTask work now runs at once on the calling thread, so the picker lists are loaded
        // before setup() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Another app's activity with the given label, answering intents of the filter. */
    private void installActivity(String pkg, String label, IntentFilter filter) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The class name is always pkg + ".Main"; the shortcut test relies on this when it checks
        // the component it asks.
        ComponentName component = new ComponentName(pkg, pkg + ".Main");
        // addActivityIfNotPresent returns the ActivityInfo the package manager keeps, so setting
        // its label here is what the pickers read and sort by.
        pm.addActivityIfNotPresent(component).nonLocalizedLabel = label;
        pm.addIntentFilterForActivity(component, filter);
    }

    private void installLauncherApp(String pkg, String label) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        installActivity(pkg, label, filter);
    }

    /**
     * Reads the rows in adapter order, building each one fresh with a null convertView, so the
     * result shows the list's order and not only its contents.
     */
    private static String[] labels(ListView list) {
        ListAdapter adapter = list.getAdapter();
        String[] labels = new String[adapter.getCount()];
        for (int i = 0; i < labels.length; i++) {
            View row = adapter.getView(i, null, list);
            labels[i] = ((TextView) row.findViewById(R.id.app_name)).getText().toString();
        }
        return labels;
    }

    /** Waits for the list filter, which runs on its own thread. */
    private static void awaitCount(ListView list, int count) throws InterruptedException {
        // Polls at most 200 times with 10 ms sleeps, about two seconds in all, idling the main
        // looper each time so that filter results posted back to it are delivered. If time runs
        // out, the assert below fails and reports the count actually reached.
        for (int i = 0; i < 200 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }

    private static void tap(ListView list, int position) {
        // Uses the position as the row id as well.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void appPickerListsLauncherAppsByLabelFiltersAndReturnsTheLaunchIntent() throws Exception {
        installLauncherApp("com.example.zmail", "Zebra Mail");
        installLauncherApp("com.example.clock", "Alpha Clock");
        installLauncherApp("com.example.mailbox", "Mailbox");

        ActivityController<AppsListActivity> controller = Robolectric.buildActivity(AppsListActivity.class).setup();
        AppsListActivity picker = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_app_list), picker.getTitle().toString());
        ListView list = picker.getListView();
        // This app is a launcher app too.
        assertArrayEquals(new String[] {"Alpha Clock", "ClearView Gestures", "Mailbox", "Zebra Mail"}, labels(list));
        assertEquals("com.example.clock", ((ResolveInfo) list.getItemAtPosition(0)).activityInfo.packageName);

        // The match ignores case and may fall anywhere in the label: "MAIL" keeps "Mailbox" and
        // "Zebra Mail" and drops the other two.
        picker.searchBox.setText("MAIL");
        shadowOf(Looper.getMainLooper()).idle();
        awaitCount(list, 2);
        assertArrayEquals(new String[] {"Mailbox", "Zebra Mail"}, labels(list));
        assertEquals("com.example.zmail", ((ResolveInfo) list.getItemAtPosition(1)).activityInfo.packageName);

        // Turned while the new list still loads: the restored search text waits for the list.
        List<Runnable> loads = new ArrayList<>();
        // Load tasks are queued instead of run, so the recreated activity restores its search text
        // before any list exists.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        picker = controller.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Only now does the list arrive. Reaching a count of 2 shows that the restored "MAIL"
        // filter was applied to the late list.
        loads.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        list = picker.getListView();
        awaitCount(list, 2);
        assertArrayEquals(new String[] {"Mailbox", "Zebra Mail"}, labels(list));

        tap(list, 1);
        assertTrue(picker.isFinishing());
        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Intent result = shadow.getResultIntent();
        assertEquals("com.example.zmail", result.getComponent().getPackageName());
        assertEquals("Zebra Mail", result.getCharSequenceExtra("appName").toString());
        // The "appIndent" extra carries the package name, the same value as the component's
        // package.
        assertEquals("com.example.zmail", result.getStringExtra("appIndent"));
    }

    @Test
    public void shortcutPickerAsksTheTappedActivityAndReturnsItsShortcut() {
        installActivity("com.example.contacts", "Direct dial", new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        installActivity("com.example.browser", "Bookmark", new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        installLauncherApp("com.example.clock", "Alpha Clock");

        ShorcutListActivity picker = Robolectric.buildActivity(ShorcutListActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.label_shorcut_list), picker.getTitle().toString());
        ListView list = picker.getListView();
        // Only activities answering ACTION_CREATE_SHORTCUT are listed, so the launcher-only clock
        // is left out. "Bookmark" sorts before "Direct dial".
        assertArrayEquals(new String[] {"Bookmark", "Direct dial"}, labels(list));

        tap(list, 1);
        ShadowActivity.IntentForResult asked = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, asked.intent.getAction());
        // The request is explicit: it names the tapped row's component, not just the action.
        assertEquals(new ComponentName("com.example.contacts", "com.example.contacts.Main"), asked.intent.getComponent());

        Intent shortcut = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5551234"));
        Intent made = new Intent().putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcut).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Ann");
        // Plays the shortcut activity's reply. The picker must turn EXTRA_SHORTCUT_INTENT into its
        // toUri(0) string and add the tapped row's label as the source.
        shadowOf(picker).receiveResult(asked.intent, Activity.RESULT_OK, made);

        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(shortcut.toUri(0), result.getStringExtra("shortcutIntent"));
        assertEquals("Ann", result.getStringExtra("shortcutName"));
        assertEquals("Direct dial", result.getStringExtra("shortcutSource"));
    }

    /** Drawn natively, so the tinted icon has real pixels. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void togglePickerShowsTheSixTogglesAndReturnsThePosition() {
        ListTogglesActivity picker = Robolectric.buildActivity(ListTogglesActivity.class).setup().get();
        ListView list = picker.listView;
        // Row 4 is the fifth of six rows.
        assertEquals(6, list.getAdapter().getCount());
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Torch", ((TextView) row.findViewById(R.id.toggle_name)).getText().toString());
        Bitmap icon = ((BitmapDrawable) ((ImageView) row.findViewById(R.id.toggle_icon)).getDrawable()).getBitmap();
        // Compares widths, so the row's bitmap must be drawn from ic_torch_blue at its decoded
        // size.
        assertEquals(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_torch_blue).getWidth(), icon.getWidth());
        // The centre pixel must equal the theme's "Primary" colour, which shows the icon was
        // tinted and not drawn as it is stored. This needs native graphics to hold real pixels.
        assertEquals(AppUtils.getThemeColor(app, "Primary"), icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        assertEquals(app.getResources().getStringArray(R.array.togglesDesc)[4],
                ((TextView) row.findViewById(R.id.toggle_desc)).getText().toString());

        list.performItemClick(row, 4, 4);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The result carries the clicked position. The -1 default would show the extra is missing.
        assertEquals(4, shadowOf(picker).getResultIntent().getIntExtra("toggleSelected", -1));
    }

    /** A contacts provider holding one phone row. */
    public static class ContactsStandIn extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports a successful start, so Robolectric.setupContentProvider can
            // register it.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"data1", "display_name"});
            cursor.addRow(new Object[] {"5550001", "Bea"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Saves a gesture whose action comes from the picker of the type, answered with the data. */
    private String saveWithPicked(String name, int type, Intent answer) {
        GestureCreate editor = Robolectric.buildActivity(GestureCreate.class).setup().get();
        editor.nameText.setText(name);
        // The spinner position doubles as the action type, and the assert below requires the same
        // number as the picker's request code.
        editor.actionSpinner.setSelection(type);
        // Idling lets the spinner's selection listener run before the target is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        editor.targetView.performClick();
        ShadowActivity.IntentForResult asked = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(type, asked.requestCode);
        // The answer is given back under the request the editor actually made.
        shadowOf(editor).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        // Three drawAndNext rounds with EditorCreateTest.LINE finish the gesture. The editor must
        // then report RESULT_OK.
        for (int i = 0; i < 3; i++) {
            EditorCreateTest.drawAndNext(editor, EditorCreateTest.LINE);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        GestureLibrary library = GestureLibraries.fromFile(AppUtils.getGestureFile(app));
        library.load();
        // Finds the saved entry by the name that splitActionData places at index 1. The part after
        // the first tab is returned, so it starts with the name, then the label, type and payload,
        // all tab-separated. Returns null if no entry matches.
        for (String entry : library.getGestureEntries()) {
            if (AppUtils.splitActionData(entry)[1].equals(name)) {
                return entry.substring(entry.indexOf('\t') + 1);
            }
        }
        return null;
    }

    @Test
    public void theEditorTakesEachPickersAnswerAsLabelAndPayload() {
        Intent shortcut = new Intent().putExtra("shortcutIntent", "tel:5551234#Intent;action=android.intent.action.CALL;end")
                .putExtra("shortcutName", "Ann").putExtra("shortcutSource", "Direct dial");
        // With source "Direct dial", the label becomes "Call: " plus the shortcut name. The
        // payload is the shortcut intent string, unchanged.
        assertEquals("Dial\tCall: Ann\t1\ttel:5551234#Intent;action=android.intent.action.CALL;end",
                saveWithPicked("Dial", 1, shortcut));

        Intent otherShortcut = new Intent().putExtra("shortcutIntent", "http://example.com#Intent;end")
                .putExtra("shortcutName", "News").putExtra("shortcutSource", "Reader");
        // With source "Reader", the shortcut name "News" is kept as the label.
        assertEquals("Read\tNews\t1\thttp://example.com#Intent;end", saveWithPicked("Read", 1, otherShortcut));

        Robolectric.setupContentProvider(ContactsStandIn.class, "com.example.people");
        Intent contact = new Intent().setData(Uri.parse("content://com.example.people/phones/3"));
        // The contact row gives the label from display_name ("Bea") and the payload from data1.
        // The 3 after the label is the action type.
        assertEquals("Text\tBea\t3\t5550001", saveWithPicked("Text", 3, contact));

        // For a toggle, the label is the toggle's name and the payload is its position, 4, which
        // is also the type here.
        assertEquals("Light\tTorch\t4\t4", saveWithPicked("Light", 4, new Intent().putExtra("toggleSelected", 4)));
    }
}
