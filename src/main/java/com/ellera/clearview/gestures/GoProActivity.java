/*
 * Shows the upgrade prompt as a floating panel over a transparent window that closes on an outside
 * touch. The panel shape is tinted with the theme's primary colour, and one phrase in each of two
 * subheaders is set bold. Whether the app came from the Play Store picks the store button's text
 * and is passed to its click listener, and the cancel button gets a close listener.
 */
package com.ellera.clearview.gestures;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class GoProActivity extends Activity {
	static final Context context = ClearViewGestures.getAppContext();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gopro);
		setFinishOnTouchOutside(true);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		LinearLayout goProLayout = (LinearLayout) findViewById(R.id.goProLayout);
		Drawable drawable = AppUtils.getDrawableCompat(context, R.drawable.shape_about);
		// SRC_ATOP keeps the shape's outline and alpha but replaces its colour.
		drawable.setColorFilter(AppUtils.getThemeColor(context, "Primary"), PorterDuff.Mode.SRC_ATOP);
		goProLayout.setBackground(drawable);
		Button btnMarket = (Button) findViewById(R.id.goProBtnMarket);
		Button btnCancel = (Button) findViewById(R.id.goProBtnCancel);
		TextView subHeader2 = (TextView) findViewById(R.id.goProSubHeader2);
		TextView subHeader3 = (TextView) findViewById(R.id.goProSubHeader3);
		subHeader2.setText(AppUtils.boldSubstring(getString(R.string.goProSubHeader2), "Swipe Spots"));
		subHeader3.setText(AppUtils.boldSubstring(getString(R.string.goProSubHeader3), "Gestures Pad"));
		boolean playStoreInstall = AppUtils.isPlayStoreInstall(context, getPackageName());
		if (!playStoreInstall) {
			btnMarket.setText(R.string.goProBtnMarketAmz);
		}
		btnMarket.setOnClickListener(new GoProStoreListener(this, playStoreInstall));
		btnCancel.setOnClickListener(new GoProCloseListener(this));
	}
}
