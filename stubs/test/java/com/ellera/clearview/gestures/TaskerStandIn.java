package com.ellera.clearview.gestures;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * A stand-in for the Tasker app, for runs and tests under Robolectric (not part of the app). It is
 * Tasker's content provider (authority net.dinglisch.android.tasker), serving "tasks" (column name)
 * and "prefs" (columns enabled and ext_access, "true"/"false") from the static fields a test sets,
 * and, in Receiver, Tasker's receiver for the run-task action, which records the names of the
 * tasks it was asked to run. install() puts both in place, as an installed Tasker would be.
 */
public class TaskerStandIn extends ContentProvider {

    static final String PACKAGE = "net.dinglisch.android.tasker";
    static final String AUTHORITY = "net.dinglisch.android.tasker";
    static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";

    /** Names in Tasker's task list. */
    static final List<String> tasks = new ArrayList<>();
    /** Tasker's "enabled" and "allow external access" preferences. */
    static boolean enabled = true;
    static boolean extAccess = true;

    /**
     * Installs the stand-in Tasker package with its provider and receiver; the given tasks make up
     * its task list and both preferences are on. Returns the receiver, which records the tasks run.
     */
    static Receiver install(Application app, String... taskNames) {
        tasks.clear();
        tasks.addAll(Arrays.asList(taskNames));
        enabled = true;
        extAccess = true;

        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(info);
        Robolectric.setupContentProvider(TaskerStandIn.class, AUTHORITY);

        ComponentName name = new ComponentName(PACKAGE, PACKAGE + ".Receiver");
        ActivityInfo receiverInfo = new ActivityInfo();
        receiverInfo.packageName = PACKAGE;
        receiverInfo.name = name.getClassName();
        receiverInfo.exported = true;
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiverInfo);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(name, new IntentFilter(ACTION_TASK));

        Receiver receiver = new Receiver();
        app.registerReceiver(receiver, new IntentFilter(ACTION_TASK), Context.RECEIVER_EXPORTED);
        return receiver;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table = uri.getLastPathSegment();
        if ("tasks".equals(table)) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"name"});
            for (String task : tasks)
                cursor.addRow(new Object[]{task});
            return cursor;
        }
        if ("prefs".equals(table)) {
            String[] columns = projection != null ? projection : new String[]{"enabled", "ext_access"};
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                if ("enabled".equals(columns[i]))
                    row[i] = String.valueOf(enabled);
                else if ("ext_access".equals(columns[i]))
                    row[i] = String.valueOf(extAccess);
            }
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(row);
            return cursor;
        }
        return null;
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
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Tasker's receiver for the run-task action: records the task_name of every intent. */
    public static class Receiver extends BroadcastReceiver {
        final List<String> tasksRun = new ArrayList<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only records the name, where Tasker itself would run the task of that name.
            tasksRun.add(intent.getStringExtra("task_name"));
        }
    }
}
