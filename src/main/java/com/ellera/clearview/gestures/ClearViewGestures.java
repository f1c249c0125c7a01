package com.ellera.clearview.gestures;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Main application class for the app This class is used primarily to maintain a
 * globally accessible context and for any other data that needs to be easily
 * accessed
 */

public class ClearViewGestures extends Application {

    public static boolean gesturesScreenResumed;

    public static boolean gesturesPadResumed;

    static Context appContext;
    private static String appTheme;

    /**
     * These fields are static, so the instance setters and getters below read and write one value
     * shared by the whole process.
     */
    private static Camera camera = null;
    private static boolean gesturesEnabled = false;
    private static boolean previewEnabled = false;
    public static boolean notificationShown = false;

    /**
     * Returns the app wide context
     *
     * @return The application context
     */
    public static Context getAppContext() {
        // Holds null until onCreate assigns it, so static initialisers that call this must run
        // after the application has been created.
        return appContext;
    }

    // ====================================================================
    // ===== CrashReporting
    // ====================================================================

    Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Built when the instance is constructed, but it only receives uncaught exceptions once
     * onCreate registers it as the default handler.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = new CrashHandler(this);

    /**
     * Builds a crash report from the stack trace, the thread name and the
     * device information, and writes it to the log
     *
     * @param lastThread
     * @param error
     * @return The crash report
     */
    final String buildCrashReport(Thread lastThread, Throwable error) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer);
        // The trace is captured into the StringWriter first so it can be embedded in the report
        // text.
        error.printStackTrace(printWriter);
        final StringBuilder sb = new StringBuilder();
        sb.append("\n").append(" ------------- STACK TRACE ").append("------------- \n");
        sb.append(lastThread.getName()).append("\n");
        sb.append(writer.toString()).append(getDeviceInfo());
        // This also prints the trace to standard error, in addition to the log entry below.
        error.printStackTrace();
        Log.e(this.toString(), sb.toString());

        return sb.toString();
    }

    // ====================================================================
    // ===== Getters / Setters
    // ====================================================================

    public static String getAppTheme() {
        return appTheme;
    }

    public void setCamera(Camera c) {
        this.camera = c;
    }

    public void setAppTheme(String theme) {
        this.appTheme = theme;
    }

    public void setGesturesEnabled(boolean enabled) {
        this.gesturesEnabled = enabled;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setPreviewEnabled(boolean enabled) {
        this.previewEnabled = enabled;
    }

    /**
     * Checks to see whether the app was installed from the google play store
     *
     * @param pkg
     * @return
     */
    public boolean isInstalledFromPlayStore(String pkg) {
        final String originStore = appContext.getPackageManager().getInstallerPackageName(pkg);

        // Null means no installer was recorded. A prefix match also accepts any installer name
        // that begins with the store package.
        return originStore != null && originStore.startsWith("com.android.vending");
    }

    public boolean isGesturesEnabled() {
        return gesturesEnabled;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    /**
     * Shows an ongoing notification in the notification area which opens
     * the app when clicked
     */
    public void showNotification() {

        // Using the appropriate notification image depending on the os
        // version
        Bitmap img = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            img = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher_21);
        } else {
            img = BitmapFactory.decodeResource(appContext.getResources(),
                    R.drawable.ic_launcher_white);
        }

        // Building an intent, launching the app if the notification is clicked
        final Intent intent = new Intent(appContext, GesturesActivity.class);
        // Reopens GesturesActivity when tapped. Request code 0 and flags 0.
        final PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, intent, 0);

        // Constructing the notification builder first
        final NotificationManager notificationManager = (NotificationManager) appContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        final Notification.Builder noti = new Notification.Builder(appContext)
                .setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.app_notify))
                .setOngoing(true).setSmallIcon(R.drawable.ic_launcher_notify)
                .setLargeIcon(img).setContentIntent(pendingIntent);

        // Finally setting up the builder and issuing the notification
        notificationManager.notify(2629, noti.build());
        // The flag is public and static, and hideNotification only cancels while it is true.
        notificationShown = true;
    }

    public void hideNotification() {
        if (notificationShown) {
            final NotificationManager notificationManager = (NotificationManager) appContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Must be the same id, 2629, that showNotification posts with, or the ongoing
            // notification stays visible.
            notificationManager.cancel(2629);
            notificationShown = false;
        }
    }

    /**
     * Checks to see if the android:debuggable flag is set in the manifest
     *
     * @return
     */
    public boolean isDebuggable() {
        final int appFlags = appContext.getApplicationInfo().flags;

        // The value is true only when the debuggable bit is set in the manifest flags.
        return (appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public String getDeviceInfo() {

        final StringBuilder result = new StringBuilder();
        result.append("\n").append(" --------------- DEVICE ")
                .append("--------------- \n");
        result.append("Brand: ").append(Build.BRAND).append("\n");
        result.append("Device: ").append(Build.DEVICE).append("\n");
        result.append("Model: ").append(Build.MODEL).append("\n");
        result.append("Build ID: ").append(Build.ID).append("\n");
        result.append("Product: ").append(Build.PRODUCT).append("\n");
        result.append("\n").append(" -------------- FIRMWARE ")
                .append("-------------- \n");
        result.append("SDK: ").append(Build.VERSION.SDK_INT).append("\n");
        result.append("Release: ").append(Build.VERSION.RELEASE).append("\n");
        result.append("Incremental: ").append(Build.VERSION.INCREMENTAL)
                .append("\n");
        result.append("App Version: v").append(AppUtils.getAppVersionCode(appContext)).append("\n");

        return result.toString();
    }

    // ====================================================================
    // ===== Lifecycle Methods
    // ====================================================================

    @Override
    public void onCreate() {
        super.onCreate();
        // Storing off the application context so we can reference it from
        // anywhere
        appContext = getApplicationContext();

        // isDebuggable and isInstalledFromPlayStore read appContext, so they must stay below the
        // assignment above.
        if (isDebuggable()) {
        }

        if (!isInstalledFromPlayStore(getPackageName())) {
        }

        // Initiating the crash handler as early as possible
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The previous default was captured on the line above, before this call replaces it.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);

        // Reading the notification and theme preferences
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is false when the key has never been saved, so the notification is off by
        // default.
        final Boolean istNotificationEnabled = pref.getBoolean("ShowNotification", false);

        // The local appTheme shadows the static field. The next assignment goes through this and
        // writes the static one.
        final int appTheme = pref.getInt("AppTheme", 0);

        // Attempting to show the notification if the preference is set
        this.appTheme = AppUtils.getThemeColorPrefix(appContext, appTheme);
        if (istNotificationEnabled) {
            notificationShown = true;
            showNotification();
        }
    }

}
