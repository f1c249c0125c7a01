/*
 * Handles an uncaught exception. It schedules ExceptionActivity to open about 500 ms later with
 * the report from buildCrashReport, then ends the process with exit code 2.
 */
package com.ellera.clearview.gestures;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

class CrashHandler implements Thread.UncaughtExceptionHandler {
    final ClearViewGestures gestures;
    
    CrashHandler(ClearViewGestures gestures){
        this.gestures = gestures;
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        final Intent intent = new Intent (ClearViewGestures.appContext, ExceptionActivity.class);
        intent.putExtra("ExceptionDetails", gestures.buildCrashReport(thread, throwable));    
        // FLAG_UPDATE_CURRENT replaces the extras of a matching pending intent, so the alarm
        // carries this crash's report.
        final PendingIntent pending = PendingIntent.getActivity(ClearViewGestures.appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) gestures.getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500L, pending);
        
        // The alarm is held by the system, so the activity still starts after the process has
        // exited.
        System.exit(2);
        gestures.defaultHandler.uncaughtException(thread, throwable);                
    }
}
