/*
 * Runs the help screens held in a ViewFlipper. Without a HELP extra it is a swipeable walk-through
 * from the first screen; with a non-zero HELP extra it opens straight on that child with a dismiss
 * link. setupViews fills the welcome screen and six numbered screens, and in edit mode it gives
 * all six the same edit text and image. updateNavigation shows the links for each screen, posting
 * the footer on the handler after a delay. A back press clears the FirstRun preference through
 * markFirstRunDone, and the shown screen survives recreation through the saved instance state.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class HelpActivity extends Activity {
	ViewFlipper flipper;
	TextView footerView, skipView;
	private TextView moreView;
	private GestureDetector gestureDetector;
	private int helpScreen;
	private final Handler handler = new Handler();
	final Context context = ClearViewGestures.getAppContext();
	boolean editMode = false;

	/**
	 * Sets the first run flag in preferences and exits help.
	 */
	final void markFirstRunDone() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean firstRun = prefs.getBoolean("FirstRun", true);
		if (firstRun) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("FirstRun", false);
			editor.apply();
		}
		finish();
	}

	private void showScreen(int child) {
		// setupViews runs first so the views and the dismiss link are ready before the flipper
		// jumps to the child.
		setupViews(true);
		flipper.setDisplayedChild(child);
	}

	/**
	 * Sets up the views for each help screen.
	 *
	 * @param isSpecific indicates whether to show a specific child or start at beginning.
	 */
	private void setupViews(boolean isSpecific) {
		Resources res = getResources();
		String packageName = getPackageName();
		footerView = (TextView) findViewById(R.id.txtFooter);
		skipView = (TextView) findViewById(R.id.txtSkip);
		moreView = (TextView) findViewById(R.id.txtMore);
		TextView dismissView = (TextView) findViewById(R.id.txtDismiss);
		final TextView header1View = (TextView) findViewById(R.id.txtHeader);
		final ImageView image1View = (ImageView) findViewById(R.id.imgSnap);
		final TextView notes1View = (TextView) findViewById(R.id.txtNotes);
		dismissView.setOnClickListener(new HelpCloseListener(this));
		skipView.setOnClickListener(new HelpButtonListener(this));
		moreView.setOnClickListener(new HelpManualLauncher(this, isSpecific));
		/* Adjust the app icon size on the first view in portrait orientation. */
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) image1View.getLayoutParams();
			layoutParams.height = (int) res.getDimension(R.dimen.helpAppIcon);
			layoutParams.weight = 0;
			image1View.setLayoutParams(layoutParams);
		}
		header1View.setText(R.string.app_name);
		notes1View.setText(Html.fromHtml(getString(R.string.welcomeNotes)));
		image1View.setImageDrawable(AppUtils.getDrawableCompat(context, R.drawable.app_icon));
		// Views and resources are found by name with suffix 1 to 6. Each screen needs txtHeaderN,
		// txtNotesN and imgSnapN ids, and outside edit mode the helpHeaderN, helpNotesN and
		// help_imgN resources; getIdentifier returns 0 for a missing name.
		for (int i = 1; i <= 6; i++) {
			TextView headerView = (TextView) findViewById(res.getIdentifier("txtHeader" + i, "id", packageName));
			TextView notesView = (TextView) findViewById(res.getIdentifier("txtNotes" + i, "id", packageName));
			ImageView imageView = (ImageView) findViewById(res.getIdentifier("imgSnap" + i, "id", packageName));
			if (!editMode) {
				headerView.setText(res.getIdentifier("helpHeader" + i, "string", packageName));
				notesView.setText(Html.fromHtml(getString(res.getIdentifier("helpNotes" + i, "string", packageName))));
				imageView.setImageDrawable(AppUtils.getDrawableCompat(context, res.getIdentifier("help_img" + i, "drawable", packageName)));
			} else {
				headerView.setText(Html.fromHtml(getString(R.string.helpHeaderEdit)));
				notesView.setText(Html.fromHtml(getString(R.string.helpNotesEdit)));
				imageView.setImageResource(R.drawable.help_img_edit);
			}
		}
		// A specific screen gets only the dismiss link; the walk-through starts with only the skip
		// link, and updateNavigation sets the others per screen.
		if (isSpecific) {
			footerView.setVisibility(View.GONE);
			skipView.setVisibility(View.GONE);
			dismissView.setVisibility(View.VISIBLE);
		} else {
			footerView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
			skipView.setVisibility(View.VISIBLE);
			dismissView.setVisibility(View.GONE);
		}
	}

	private void showFooterDelayed(int currChild) {
		int delay = getResources().getInteger(R.integer.helpOut);
		// The delay comes from the helpOut integer resource; the posted updater is dropped if the
		// activity stops or is destroyed first.
		handler.postDelayed(new HelpFooterUpdater(this, currChild), delay);
	}

	/**
	 * The first child hides the footer and the more link; any later child shows the more link at
	 * once and the footer after the delay. The skip link is shown in both cases.
	 */
	final void updateNavigation(int currentChild) {
		if (currentChild == 0) {
			footerView.setVisibility(View.GONE);
			moreView.setVisibility(View.GONE);
		} else {
			moreView.setVisibility(View.VISIBLE);
			showFooterDelayed(currentChild);
		}
		skipView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// Back counts as finishing help, so FirstRun is cleared even when the walk-through was not
		// completed.
		markFirstRunDone();
		super.onBackPressed();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
		Window window = getWindow();
		View decorView = window.getDecorView();
		decorView.setBackgroundColor(AppUtils.getThemeColor(context, "Primary"));
		/*  Colour the status bar on Lollipop and later. */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setStatusBarColor(AppUtils.getThemeColor(context, "PrimaryDark"));
		}
		Intent intent = getIntent();
		if (intent != null) {
			helpScreen = intent.getIntExtra("HELP", 0);
			editMode = intent.getBooleanExtra("EDITGESTURE", false);
		}
		// Only the walk-through gets a gesture detector; on a specific screen touches are consumed
		// but do nothing.
		if (helpScreen == 0) {
			HelpSwipeListener swipeListener = new HelpSwipeListener(this);
			gestureDetector = new GestureDetector(this, swipeListener);
			setupViews(false);
		} else {
			showScreen(helpScreen);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The help key is saved only for a specific screen; in the walk-through it is absent, so 0
		// is read and the saved child is restored together with its navigation links.
		helpScreen = savedInstanceState.getInt("help", 0);
		if (helpScreen == 0) {
			int currentChild = savedInstanceState.getInt("currentScreen", 0);
			flipper.setDisplayedChild(currentChild);
			updateNavigation(currentChild);
		} else {
			flipper.setDisplayedChild(helpScreen);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (helpScreen == 0) {
			outState.putInt("currentScreen", flipper.getDisplayedChild());
		} else {
			outState.putInt("help", helpScreen); //  If help screen was set from extras, save the value, not current position.
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		// Always true, so the activity consumes every touch it receives, with or without a
		// detector.
		return true;
	}
}
