/*
 * Shows crash details from the launching intent, with one button to report and one to close. The
 * static context and title are read when the class first loads, so the application's onCreate must
 * already have set the app context.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;

/**
 * Shows the crash details and lets the user report the issue or close.
 */
public class ExceptionActivity extends Activity {

	static String details = "";
	static final Context context = ClearViewGestures.getAppContext();
	static final String title = context.getString(R.string.app_name) + " - Crash Report";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception);

		// Overwritten on each creation; null when the intent lacks the ExceptionDetails extra.
		details = getIntent().getStringExtra("ExceptionDetails");

		final Button btnReport = (Button) findViewById(R.id.btnReport);
		final Button btnClose = (Button) findViewById(R.id.btnClose);

		btnReport.setOnClickListener(new SendEmailClickListener(this));
		btnClose.setOnClickListener(new CloseClickListener(this));
	}

}
