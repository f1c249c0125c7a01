/*
 * Shows a setup panel over a transparent window, with checkboxes for the notification, the
 * floating launch icon and the swipe spot position. Each checkbox starts from its current
 * preference, and one listener per checkbox writes changes back. A back press ends the screen
 * through markQuickStartDone, which clears the QuickStart flag.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

public class QuickStartActivity extends Activity {
	static final Context context = ClearViewGestures.getAppContext();
	private SharedPreferences prefs;

	/**
	 * Clears the QuickStart flag in prefs, exits QuickStart.
	 */
	final void markQuickStartDone() {
		// The flag is written only while it is still true; apply() saves asynchronously before
		// finish().
		boolean firstRun = prefs.getBoolean("QuickStart", true);
		if (firstRun) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("QuickStart", false);
			editor.apply();
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		markQuickStartDone();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_start);
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean notify = prefs.getBoolean("ShowNotification", false);
		boolean floating = prefs.getBoolean("FloatingLaunchIcon", true);
		boolean leftLower = prefs.getBoolean("LeftLower", true);
		// A single editor is handed to all three checkbox listeners, so their changes all go
		// through it.
		SharedPreferences.Editor editor = prefs.edit();
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		RelativeLayout quickStartLayout = (RelativeLayout) findViewById(R.id.quickStartLayout);
		Drawable drawable = AppUtils.getDrawableCompat(context, R.drawable.shape_about);
		drawable.setColorFilter(AppUtils.getThemeColor(context, "Primary"), PorterDuff.Mode.SRC_ATOP);
		quickStartLayout.setBackground(drawable);
		CheckBox chkNotify = (CheckBox) findViewById(R.id.quickStartChkNotify);
		CheckBox chkOverlay = (CheckBox) findViewById(R.id.quickStartChkOverlay);
		CheckBox chkSpot = (CheckBox) findViewById(R.id.quickStartChkSpot);
		Button btnClose = (Button) findViewById(R.id.quickStartClose);
		/*  The swipe spot position option is only enabled for licensed versions. */
		if (AppUtils.isLicensed(context)) {
			// Unlicensed installs skip this block, so the checkbox keeps the text, enabled state
			// and check from the layout, and LeftLower is not shown.
			chkSpot.setText(R.string.quickStartCkhSpot);
			chkSpot.setEnabled(true);
			chkSpot.setChecked(leftLower);
		}
		// States are set before the listeners are attached, so these initial checks do not trigger
		// them.
		chkNotify.setChecked(notify);
		chkOverlay.setChecked(floating);
		chkNotify.setOnCheckedChangeListener(new NotificationToggleListener(this, editor));
		chkOverlay.setOnCheckedChangeListener(new FloatingIconToggleListener(this, editor));
		chkSpot.setOnCheckedChangeListener(new LeftLowerToggleListener(this, editor));
		btnClose.setOnClickListener(new QuickStartButtonListener(this));
	}
}
