/*
 * Robolectric tests for the About screen and the Go Pro screen. They check the store intents each
 * screen starts, and how the intents and button labels change with the installer package. They
 * also check the mail choosers for feedback and issue reports, the licence button and dialog, and
 * when About closes. Some starts go through static contexts held by AboutActivity and
 * GoProActivity rather than the activity. Those are read through reflection on each context's
 * instrumentation shadow, and tearDown switches activity checking back off on them.
 */
package com.ellera.clearview.gestures;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** About (rate, feedback, report issue, licence) and Go Pro (store page of the pro package). */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest {

    private static final String APP = "com.example.clearview.gestures";
    private static final String PRO = "com.example.clearview.gesturespro";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // This static flag outlives each activity and test, so it is cleared here to keep one
        // test's dialog state out of the next.
        AboutActivity.licenseDialogShown = false;
    }

    @After
    public void tearDown() {
        // Both contexts are static and shared across tests, so a check switched on by one test
        // would otherwise make the next test's starts throw.
        checkActivities(AboutActivity.appContext, false);
        checkActivities(GoProActivity.context, false);
    }

    /**
     * The recorder of what a context starts. AboutActivity.appContext and GoProActivity.context are
     * static finals holding the application of the run's first test, whose starts are recorded there.
     */
    private static Object instrumentationOf(Context context) {
        // Follows the base context's mMainThread field to its Instrumentation and returns
        // Robolectric's shadow of it. A context that is not a ContextWrapper fails the cast.
        ActivityThread thread = ReflectionHelpers.getField(((ContextWrapper) context).getBaseContext(), "mMainThread");
        return Shadow.extract(thread.getInstrumentation());
    }

    private static Intent nextStarted(Context context) {
        // Robolectric's getNextStartedActivity takes the oldest recorded start off the list, or
        // returns null when none is left.
        return ReflectionHelpers.callInstanceMethod(instrumentationOf(context), "getNextStartedActivity");
    }

    /** On: a start that no installed app answers throws ActivityNotFoundException, as on a device. */
    private static void checkActivities(Context context, boolean on) {
        ReflectionHelpers.callInstanceMethod(instrumentationOf(context), "checkActivities",
                ClassParameter.from(boolean.class, on));
    }

    private static Intent sentMail(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser must wrap an ACTION_SEND intent addressed to exactly one recipient.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        return mail;
    }

    @Test
    public void aboutButtonsOpenTheStorePageAndTheMailChoosers() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnRate).performClick();
        // The rate start is recorded on the static appContext, while the mail choosers below are
        // recorded on the current application.
        Intent rate = nextStarted(AboutActivity.appContext);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=" + APP, rate.getDataString());

        about.findViewById(R.id.btnFeedback).performClick();
        Intent feedback = sentMail(shadowOf(app).getNextStartedActivity());
        assertEquals("ClearView Gestures - Feedback", feedback.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("", feedback.getStringExtra(Intent.EXTRA_TEXT));
        // Sending feedback also closes About, so a fresh one is built for the issue report.
        assertTrue(about.isFinishing());

        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.btnReportIssue).performClick();
        Intent issue = sentMail(shadowOf(app).getNextStartedActivity());
        assertEquals("ClearView Gestures - Issue", issue.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = issue.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("<Provide issue details here>"));
        // The issue body keeps a placeholder for the user and adds the device model taken from
        // Build.MODEL.
        assertTrue(text, text.contains("Model: " + Build.MODEL));
        assertTrue(about.isFinishing());
    }

    @Test
    public void rateFromAnAmazonInstallFallsBackToTheBrowserWhenNoStoreAppAnswers() {
        // With this installer package, the rate button takes the other store's label and link.
        app.getPackageManager().setInstallerPackageName(APP, "com.amazon.venezia");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(app.getString(R.string.aboutRateAppAmazon),
                ((Button) about.findViewById(R.id.btnRate)).getText().toString());

        String page = "http://www.amazon.com/gp/mas/dl/android?p=" + APP;
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browser";
        // Only the web page URL has an answering activity, so with checks on, the store-app intent
        // fails. The only recorded start is the browser fallback.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        checkActivities(AboutActivity.appContext, true);
        about.findViewById(R.id.btnRate).performClick();
        assertEquals(page, nextStarted(AboutActivity.appContext).getDataString());
    }

    @Test
    public void licenceShowsOnlyWhenLicensedAndAboutClosesOnlyOnceItsDialogIsGone() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.GONE, about.findViewById(R.id.btnLicense).getVisibility());
        // While the licence button is hidden, the report-issue button takes the aboutBottomMargin
        // dimension as its bottom margin.
        assertEquals((int) app.getResources().getDimension(R.dimen.aboutBottomMargin),
                ((LinearLayout.LayoutParams) about.findViewById(R.id.btnReportIssue).getLayoutParams()).bottomMargin);

        // After TestSupport.installLicenceKey, a newly built About shows the licence button.
        TestSupport.installLicenceKey(app);
        about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        View card = about.findViewById(R.id.aboutLayout);
        View licence = about.findViewById(R.id.btnLicense);
        assertEquals(View.VISIBLE, licence.getVisibility());

        licence.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        LicenseDialogFragment dialog = (LicenseDialogFragment) about.getFragmentManager().findFragmentByTag("dlgAboutLicense");
        assertTrue(dialog.getDialog().isShowing());
        card.performClick();
        // A tap on the card does not close About while the licence dialog is showing.
        assertFalse(about.isFinishing());
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the dialog with its positive button clears the flag.
        assertFalse(AboutActivity.licenseDialogShown);

        licence.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (LicenseDialogFragment) about.getFragmentManager().findFragmentByTag("dlgAboutLicense");
        // Cancelling the dialog must clear the flag too, not only the positive button.
        dialog.getDialog().cancel(); // back, or a tap outside it
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AboutActivity.licenseDialogShown);
        card.performClick();
        // Once no dialog is shown, the same card tap closes About.
        assertTrue(about.isFinishing());
    }

    private static void assertBold(TextView view, String part) {
        Spanned text = (Spanned) view.getText();
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        // Exactly one StyleSpan is allowed, and it must cover exactly the given part.
        assertEquals(1, spans.length);
        assertEquals(part, text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
    }

    @Test
    public void goProMarketOpensTheStorePageOfTheProPackageThatUnlocksTheApp() {
        GoProActivity goPro = Robolectric.buildActivity(GoProActivity.class).setup().get();
        assertBold(goPro.findViewById(R.id.goProSubHeader2), "Swipe Spots");
        assertBold(goPro.findViewById(R.id.goProSubHeader3), "Gestures Pad");

        goPro.findViewById(R.id.goProBtnMarket).performClick();
        // The market link names the pro package, not this app's.
        assertEquals("market://details?id=" + PRO, nextStarted(GoProActivity.context).getDataString());
        assertTrue(goPro.isFinishing());

        goPro = Robolectric.buildActivity(GoProActivity.class).setup().get();
        goPro.findViewById(R.id.goProBtnCancel).performClick();
        assertTrue(goPro.isFinishing());
        // The cancel button starts nothing. This holds only because the start from the market
        // button was already taken off the list above.
        assertEquals(null, nextStarted(GoProActivity.context));
    }

    @Test
    public void goProFromAnAmazonInstallNamesAndOpensAmazon() {
        app.getPackageManager().setInstallerPackageName(APP, "com.amazon.venezia");
        GoProActivity goPro = Robolectric.buildActivity(GoProActivity.class).setup().get();
        Button market = goPro.findViewById(R.id.goProBtnMarket);
        assertEquals(app.getString(R.string.goProBtnMarketAmz), market.getText().toString());

        market.performClick();
        assertEquals("amzn://apps/android?p=" + PRO, nextStarted(GoProActivity.context).getDataString());
    }
}
