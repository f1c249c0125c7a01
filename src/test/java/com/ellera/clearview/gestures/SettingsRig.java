/*
 * freshApp resets process-wide state and must run before a test opens a screen. openScreen starts
 * SettingsActivity and opens one settings fragment, and the other helpers find that fragment's
 * list and act on a row by preference key. Every action ends with idle, so posted work has run
 * before a test reads preferences or views. A missing header, fragment or key fails the test with
 * an AssertionError.
 */
package com.ellera.clearview.gestures;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

/** Set-up and view helpers shared by the Settings...Test classes. */
final class SettingsRig {

    private SettingsRig() {
    }

    /**
     * On a device the process has one application, which SettingsActivity.appInstance (a static
     * final) holds. Robolectric makes a new application per test while the class stays loaded, so
     * the field is pointed at this test's application again; otherwise the screens would read one
     * set of preferences and write another. Also clears the settings, the backups and the service
     * flags an earlier test may have left.
     */
    static Application freshApp() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            // appInstance is static final, so Field.set refuses to write it even after
            // setAccessible. sun.misc.Unsafe writes the new application at the field's static base
            // and offset instead.
            Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
            Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
            theUnsafe.setAccessible(true);
            Object unsafe = theUnsafe.get(null);
            Field field = SettingsActivity.class.getDeclaredField("appInstance");
            Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
            long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
            unsafeClass.getMethod("putObject", Object.class, long.class, Object.class)
                    .invoke(unsafe, base, offset, app);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure, such as a JVM without this Unsafe class, fails the test
            // rather than leaving the previous application in the field.
            throw new AssertionError(e);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        TestSupport.resetGestures();
        SettingsActivity.backupFile.delete();
        SettingsActivity.settingCategory = 0;
        SettingsActivity.isRestoring = false;
        SettingsActivity.swipeSpotsPending = false;
        ((ClearViewGestures) app).setPreviewEnabled(false);
        ((ClearViewGestures) app).setGesturesEnabled(false);
        ClearViewGestures.notificationShown = false;
        ((ClearViewGestures) app).setAppTheme("blue");
        // commit() writes synchronously, so none of the clearing is still pending when the test
        // starts.
        prefs().edit().clear().commit();
        return app;
    }

    static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static void idle() {
        // Runs the main looper's tasks that fall due within the next second of its clock, delayed
        // ones included. Handlers posted by taps and dialogs have therefore finished before the
        // caller checks anything.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Starts SettingsActivity as the main screen does and taps the header whose "setting"
     * argument is this one; the screen's fragment replaces the header list.
     */
    static SettingsActivity openScreen(int setting) {
        // setup() takes the activity through create, start, resume and visible, so the header list
        // is populated.
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView headers = activity.getListView();
        for (int i = 0; i < headers.getAdapter().getCount(); i++) {
            Bundle args = ((PreferenceActivity.Header) headers.getAdapter().getItem(i)).fragmentArguments;
            // getInt gives 0 for arguments that lack the key, so such a header would match
            // openScreen(0).
            if (args != null && args.getInt("setting") == setting) {
                // Clicking the header opens its fragment; idle lets the fragment transaction
                // finish before fragment() looks for it.
                headers.performItemClick(null, i, i);
                idle();
                return activity;
            }
        }
        throw new AssertionError("no header for setting " + setting);
    }

    static SettingsActivity.HeadersFragment fragment(SettingsActivity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (f instanceof SettingsActivity.HeadersFragment) {
                return (SettingsActivity.HeadersFragment) f;
            }
        }
        throw new AssertionError("no settings screen shown");
    }

    private static ListView list(SettingsActivity activity) {
        return (ListView) fragment(activity).getView().findViewById(android.R.id.list);
    }

    /**
     * Positions count every adapter row, category rows included, so they line up with the
     * ListView's own positions. Only Preference items are compared by key.
     */
    private static int position(ListView list, String key) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                return i;
            }
        }
        throw new AssertionError("no preference " + key);
    }

    /** Taps the row of the preference with this key. */
    static void tap(SettingsActivity activity, String key) {
        ListView list = list(activity);
        int position = position(list, key);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Presses a D-pad key on the seek bar of the preference with this key. */
    static void press(SettingsActivity activity, String key, int keyCode) {
        // Expects the seek bar to be the row's second child; any other layout ends in a
        // ClassCastException here.
        SeekBar bar = (SeekBar) ((ViewGroup) row(activity, key)).getChildAt(1);
        bar.onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    /** Scrolls the row of the preference with this key into view and returns it. */
    static View row(SettingsActivity activity, String key) {
        ListView list = list(activity);
        int position = position(list, key);
        list.setSelection(position);
        idle();
        // A ListView holds child views only for visible rows, indexed from the first visible one.
        // For example, a key at position 12 with row 10 first visible is child 2. If the row is
        // still not on screen, this returns null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }
}
