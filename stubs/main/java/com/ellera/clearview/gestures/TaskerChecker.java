package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Process;

/**
 * A small replacement for the Tasker integration helper of another maker (Tasker's own helper
 * class, which no package registry serves), written from its callers here and Tasker's public
 * integration notes. The intent asks Tasker to run the named task (send it with sendBroadcast);
 * checkStatus tells whether Tasker can take such an intent now.
 */
class TaskerChecker extends Intent {

    static final String TASKER_PACKAGE = "net.dinglisch.android.tasker";
    static final String TASKER_PACKAGE_MARKET = "net.dinglisch.android.taskerm";
    static final String ACTION_TASK = "net.dinglisch.android.tasker.ACTION_TASK";
    static final String PERMISSION_RUN_TASKS = "net.dinglisch.android.tasker.PERMISSION_RUN_TASKS";
    static final String EXTRA_TASK_NAME = "task_name";
    static final String EXTRA_VERSION_NUMBER = "version_number";
    static final String PREFS_URI = "content://net.dinglisch.android.tasker/prefs";
    static final String PREF_ENABLED = "enabled";
    static final String PREF_EXTERNAL_ACCESS = "ext_access";

    TaskerChecker(String taskName) {
        super(ACTION_TASK);
        putExtra(EXTRA_VERSION_NUMBER, "1.1");
        putExtra(EXTRA_TASK_NAME, taskName);
    }

    static TaskerStatus checkStatus(Context context) {
        if (!isInstalled(context))
            return TaskerStatus.NotInstalled;
        if (context.checkPermission(PERMISSION_RUN_TASKS, Process.myPid(), Process.myUid())
                != PackageManager.PERMISSION_GRANTED)
            return TaskerStatus.NoPermission;
        if (!isPrefSet(context, PREF_ENABLED))
            return TaskerStatus.NotEnabled;
        if (!isPrefSet(context, PREF_EXTERNAL_ACCESS))
            return TaskerStatus.AccessBlocked;
        if (context.getPackageManager().queryBroadcastReceivers(new TaskerChecker(""), 0).isEmpty())
            return TaskerStatus.NoReceiver;
        return TaskerStatus.OK;
    }

    private static boolean isInstalled(Context context) {
        for (String pkg : new String[]{TASKER_PACKAGE, TASKER_PACKAGE_MARKET}) {
            try {
                context.getPackageManager().getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }

    /** True when Tasker's prefs provider gives "true" for the column. */
    private static boolean isPrefSet(Context context, String column) {
        boolean set = false;
        Cursor cursor = context.getContentResolver().query(Uri.parse(PREFS_URI), new String[]{column}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst())
                set = Boolean.TRUE.toString().equals(cursor.getString(0));
            cursor.close();
        }
        return set;
    }
}
