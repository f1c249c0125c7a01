/*
 * Shows a translucent, dialog-style about screen with the app icon, the app name and buttons for
 * rating, feedback, issue reporting and the license. The feedback and issue buttons lead to
 * sendEmail, which builds a send intent and closes the screen once the chooser has started. The
 * subject strings are built once, when the class loads, from the application-wide context, so that
 * context must exist before this class is first used.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AboutActivity extends Activity
{
  /**
   * String lookups, theme colours, drawable decoding and logging in this class all use the
   * application context, not the activity.
   */
  static final Context appContext = ClearViewGestures.getAppContext();
  private static final String feedbackSubject = appContext.getString(R.string.app_name) + " - Feedback";
  private static final String issueSubject = appContext.getString(R.string.app_name) + " - Issue";

  /**
   * Static, so its value is shared by every instance of this screen; nothing in this class reads
   * or writes it.
   */
  static boolean licenseDialogShown = false;

  /**
   * Feedback sends an empty body, while an issue report gets a placeholder block followed by
   * device details from the application object. Both go through a chooser to one fixed recipient.
   */
  final void sendEmail(boolean sendFeedback) 
  {
    String message = "";
    String subject;
    
    if (sendFeedback) {
      subject = feedbackSubject;
    }
    else {
      // send issue
      subject = issueSubject;
      message = "\n ------------- ISSUE -------------\n";
      message += "<Provide issue details here>";
      message += "\n\n";
      
      // This cast requires the application context to be a ClearViewGestures instance.
      message += ((ClearViewGestures)appContext).getDeviceInfo();
    }
    
    try {
      Intent sendIntent = new Intent(Intent.ACTION_SEND);
      sendIntent.setType("text/html");
      sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
      sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
      sendIntent.putExtra(Intent.EXTRA_TEXT, message);
      startActivity(Intent.createChooser(sendIntent, "Send Email"));
      // The screen closes only after the chooser starts; if starting it throws, the exception is
      // logged and the screen stays open.
      finish(); // proceed to email app to send feedback
    }
    catch (Exception ex) {
      AppUtils.logException(appContext, ex);
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) 
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_about);
    // Together with the transparent window background below, a tap outside the layout closes the
    // screen the way a dialog would.
    setFinishOnTouchOutside(true);

    getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    LinearLayout layout = (LinearLayout) findViewById(R.id.aboutLayout);
    Drawable background = AppUtils.getDrawableCompat(appContext, R.drawable.shape_about);
    // SRC_ATOP tints only the pixels the shape already draws, so its rounded outline and
    // transparency are kept.
    background.setColorFilter(AppUtils.getThemeColor(appContext, "Primary"), PorterDuff.Mode.SRC_ATOP);
    layout.setBackground(background);

    Button btnRate = (Button) findViewById(R.id.btnRate);
    Button btnFeedback = (Button) findViewById(R.id.btnFeedback);
    Button btnReportIssue = (Button) findViewById(R.id.btnReportIssue);
    Button btnLicense = (Button) findViewById(R.id.btnLicense);

    TextView txtApp = (TextView) findViewById(R.id.txtApp);
    TextView txtVersion = (TextView) findViewById(R.id.txtVersion);

    // set app info
    int iconSize = AppUtils.dpToPx(80);

    // The icon is decoded at 80dp square. setBounds is required because setCompoundDrawables draws
    // the drawable with its current bounds as they are.
    Drawable icon = AppUtils.getSampledDrawable(appContext, getResources(), R.drawable.app_icon, iconSize, iconSize);
    icon.setBounds(0, 0, iconSize, iconSize);
    txtApp.setCompoundDrawables(icon, null, null, null);
    txtApp.setCompoundDrawablePadding(AppUtils.dpToPx(5));

    txtVersion.setText("1.1.2");

    layout.setOnClickListener(new AboutCloseListener(this));

    // Installs that did not come from the Play Store get a different rate label; the click
    // listener is the same either way.
    if (!AppUtils.isPlayStoreInstall(appContext, getPackageName()))
      btnRate.setText(R.string.aboutRateAppAmazon);

    btnRate.setOnClickListener(new AboutLinkClickListener(this));
    btnFeedback.setOnClickListener(new AboutFeedbackClickListener(this));
    btnReportIssue.setOnClickListener(new ReportIssueClickListener(this));
    btnLicense.setOnClickListener(new AboutLicenseListener(this));

    // When the app is unlicensed, the license button is removed and the report-issue button gets
    // the bottom margin, so the last visible button does not sit flush with the panel edge.
    if (!AppUtils.isLicensed(appContext)) {
      btnLicense.setVisibility(View.GONE);

      LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams)btnReportIssue.getLayoutParams());
      int margin = (int)getResources().getDimension(R.dimen.aboutBottomMargin);
      layoutParams.bottomMargin = margin;
      btnReportIssue.setLayoutParams(layoutParams);
    }
  }

}
