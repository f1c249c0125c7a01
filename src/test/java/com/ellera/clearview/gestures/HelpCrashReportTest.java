/*
 * Checks the crash path from report to screen. The application installs CrashHandler as the
 * default uncaught-exception handler, and buildCrashReport turns a thread and a throwable into a
 * text report. ExceptionActivity, opened with that report under the "ExceptionDetails" extra,
 * either mails it through a chooser or closes. The intent is built by hand here to match what
 * CrashHandler schedules, so the activity half runs without a real crash.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The crash report the application's CrashHandler builds, and the screen that sends it. */
@RunWith(RobolectricTestRunner.class)
public class HelpCrashReportTest {

    @Test
    public void reportHoldsTheTraceAndTheScreenSendsItByMail() {
        ClearViewGestures app = (ClearViewGestures) RuntimeEnvironment.getApplication();
        // Nothing in the test installs the handler, so it must already be in place once
        // Robolectric has created the application.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);

        String report = app.buildCrashReport(new Thread("worker-7"), new IllegalStateException("boom"));
        assertTrue(report, report.contains("STACK TRACE"));
        assertTrue(report, report.contains("worker-7"));
        assertTrue(report, report.contains("java.lang.IllegalStateException: boom"));
        // The exception is constructed inside this method, so its stack trace starts here; the
        // check matches only the start of the method name.
        assertTrue(report, report.contains("at " + HelpCrashReportTest.class.getName() + ".reportHoldsTheTrace"));
        assertTrue(report, report.contains("Model: " + Build.MODEL));

        // What CrashHandler schedules before it ends the process.
        Intent scheduled = new Intent(app, ExceptionActivity.class).putExtra("ExceptionDetails", report);
        ExceptionActivity screen = Robolectric.buildActivity(ExceptionActivity.class, scheduled).setup().get();
        screen.findViewById(R.id.btnReport).performClick();
        // The report button starts a chooser whose EXTRA_INTENT wraps the ACTION_SEND mail, and
        // the mail text must equal the report exactly, not just contain it.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("ClearView Gestures - Crash Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(report, mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(screen.isFinishing());

        // A fresh activity is built from the same intent because the first one is already
        // finishing.
        screen = Robolectric.buildActivity(ExceptionActivity.class, scheduled).setup().get();
        screen.findViewById(R.id.btnClose).performClick();
        assertTrue(screen.isFinishing());
    }
}
