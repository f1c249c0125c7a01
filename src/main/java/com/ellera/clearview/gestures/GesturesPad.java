/*
 * Shows the saved gestures as a grid or list pad whose look and size come from shared preferences.
 * onCreate reads the layout and icon settings and stops early when the install is not licensed. It
 * then loads the gesture library into a static field, attaches a PadAdapter, applies colours and
 * starts a background LoadPadTask. Finally it sizes the window and grid columns from the gesture
 * count and screen width, or caps the list height. Pending handler callbacks are dropped when the
 * activity stops or is destroyed, and a running load task is cancelled on destroy.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.gesture.GestureLibrary;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Comparator;

public class GesturesPad extends Activity {
	SharedPreferences prefs;
	AbsListView gesturesView;
	/**
	 * Static, so it outlives any one activity instance; it is set in onCreate only after the
	 * licence check, which is why adjustPadHeight tests it for null.
	 */
	static GestureLibrary gestureLibrary;
	PadAdapter adapter;
	private LoadPadTask loadTask;
	/**
	 * Total entries in the library, counted once in onCreate; updateEmptyState compares it with
	 * the adapter's count to tell an empty library from an empty pad.
	 */
	private int gestureCount;
	RelativeLayout loadingPanel;
	TextView emptyView;
	boolean useGridView, showLabel, showIconLabel, hideTogglesToasts, autoHide, showGestureName;
	float iconSpacing;
	int iconSize, labelColor, vibrateDuration;
	final Handler handler = new Handler();
	final Context context = ClearViewGestures.getAppContext();
	final Comparator comparator = new GestureEntryComparator(this);

	/**
	 * A new task starts only when no earlier task is still live or when cancelling it succeeds;
	 * cancel(true) returns false for a task that already completed or was already cancelled, and
	 * then no second task is started.
	 */
	private void reloadGestures() {
		boolean canExecute = true;
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			canExecute = loadTask.cancel(true);
		}
		if (canExecute) {
			loadTask = (LoadPadTask) new LoadPadTask(this).execute();
		}
	}

	/**
	 * An empty library shows the empty-pad text, and gestures present with none in the adapter
	 * show the no-selection text; in both cases the pad view is hidden and the text takes its
	 * place.
	 */
	final void updateEmptyState() {
		int padCount = adapter.getCount();
		if (gestureCount == 0) {
			emptyView.setText(R.string.gestures_empty_pad);
			emptyView.setVisibility(View.VISIBLE);
			gesturesView.setVisibility(View.GONE);
		} else if (padCount == 0) {
			emptyView.setText(R.string.gestures_no_selection);
			emptyView.setVisibility(View.VISIBLE);
			gesturesView.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			/*  If there are fewer items than grid columns, set the column count to the item count. */
			if (useGridView && ((GridView) gesturesView).getNumColumns() > padCount) {
				((GridView) gesturesView).setNumColumns(padCount);
			}
		}
	}

	public void adjustPadHeight() {
		if (gestureLibrary != null) {
			/*  Auto adjust the pad height depending on number of gestures and max screen height of 75%. */
			TypedValue tv = new TypedValue();
			getTheme().resolveAttribute(android.R.attr.listPreferredItemHeight, tv, true);
			TypedValue.coerceToString(tv.type, tv.data);
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Example: a 48dp preferred item height at density 2 is 96 px, and 20 gestures make
			// 1920 px; on a 1920 px tall display the cap is 1440 px, so the height becomes 1440.
			// At or under the cap the layout height is left unchanged.
			int listHeight = (int) tv.getDimension(metrics) * gestureCount;
			int maxHeight = AppUtils.getDisplaySize(context).y * 75 / 100;
			if (listHeight > maxHeight) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) gesturesView.getLayoutParams();
				params.height = maxHeight;
				gesturesView.setLayoutParams(params);
			}
		}
	}

	@SuppressLint("NewApi")
	public void applyPreferences() {
		RelativeLayout gesturesPadLayout = (RelativeLayout) findViewById(R.id.layoutGesturesPad);
		GradientDrawable shape = (GradientDrawable) AppUtils.getDrawableCompat(context, R.drawable.shape_gestures_pad);
		String backColor = prefs.getString("GesturePadBackColor", "#FFFFFF");
		labelColor = Color.parseColor(prefs.getString("GesturePadLabelColor", "#000000"));
		boolean vibrate = prefs.getBoolean("GesturePadVibrate", true);
		boolean transparent = prefs.getBoolean("GesturePadTheme", false);
		showLabel = prefs.getBoolean("GesturePadShowLabel", true);
		showIconLabel = prefs.getBoolean("GesturePadShowIconLabel", true);
		hideTogglesToasts = prefs.getBoolean("GesturePadHideTogglesToasts", false);
		autoHide = prefs.getBoolean("GesturePadAutoHide", true);
		showGestureName = prefs.getBoolean("GesturePadGestureName", false);
		emptyView.setTextColor(labelColor);
		if (vibrate) {
			vibrateDuration = prefs.getInt("VibrateOnGesture", 50);
		}
		if (transparent) {
			// The alpha from GesturePadTranslucent, default 40, is merged into the colour string
			// before it is parsed.
			int transluscent = prefs.getInt("GesturePadTranslucent", 40);
			shape.setColor(Color.parseColor(AppUtils.toHexWithAlpha(backColor, transluscent)));
		} else {
			shape.setColor(Color.parseColor(backColor));
		}
		gesturesPadLayout.setBackground(shape);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int defaultIconSize = AppUtils.pxToDp((int) getResources().getDimension(R.dimen.gesturePadIconSize));
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean autoAdjust = prefs.getBoolean("GesturePadAutoAdjust", true);
		useGridView = prefs.getBoolean("GesturePadGridView", true);
		if (autoAdjust) {
			iconSize = defaultIconSize;
		} else {
			// The stored size is twice the dp value, so the default of defaultIconSize*2 halves
			// back to defaultIconSize; a stored 96 gives 48 dp.
			iconSize = prefs.getInt("GesturePadIconSize", defaultIconSize * 2) / 2;
		}
		// Taken in dp before the next line converts iconSize to pixels; integer division, so 50 dp
		// gives 12, not 12.5.
		iconSpacing = iconSize / 4;
		iconSize = AppUtils.dpToPx(iconSize);
		int columnCountSettings = prefs.getInt("GesturePadColumns", 5);
		// finish() does not leave onCreate, so return at once: nothing is laid out or loaded.
		if (!AppUtils.isLicensed(context)) {
			AppUtils.showToast(context, getString(R.string.noProVersionMsg), false);
			finish();
			return;
		}
		if (useGridView) {
			// The GridView casts below are valid only because useGridView also chose this layout.
			setContentView(R.layout.pad_gridview);
		} else {
			setContentView(R.layout.pad_listview);
		}
		gesturesView = (AbsListView) findViewById(R.id.gesturesPadView);
		loadingPanel = (RelativeLayout) findViewById(R.id.loadingPanel);
		emptyView = (TextView) findViewById(android.R.id.empty);
		gestureLibrary = AppUtils.loadGestureLibrary(context, false);
		gestureCount = gestureLibrary.getGestureEntries().size();
		adapter = new PadAdapter(this, this);
		gesturesView.setAdapter(adapter);
		applyPreferences();
		reloadGestures();
		if (gestureCount > 0) {
			if (useGridView) {
				/*  Number of columns calculated to allow minimum desired column width and maximum number of 'fitting' columns. */
				int gridMargin = (int) getResources().getDimension(R.dimen.gesturePadGridMargin);
				int colSpace = (int) getResources().getDimension(R.dimen.gesturePadColSpace);
				int minColWidth;
				if (autoAdjust) {
					if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
						minColWidth = (int) getResources().getDimension(R.dimen.gesturePadWidthLand);
					} else {
						minColWidth = (int) getResources().getDimension(R.dimen.gesturePadWidthPort);
					}
				} else {
					minColWidth = iconSize;
				}
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				Rect rect = new Rect();
				gesturesView.getSelector().getPadding(rect);
				int finalColumnCount;
				int selectorPadding = rect.left + rect.right;
				// The pad gets 85% of the screen width. Example: 1080 px gives 918; with
				// minColWidth 150, gridMargin 10, colSpace 10 and no selector padding, columns =
				// floor((918 + 10) / 170) = 5.
				int viewWidth = (int) (metrics.widthPixels * 0.85);
				int maxColumnCount = (int) Math.floor((viewWidth - selectorPadding + colSpace) / (1f * minColWidth + gridMargin + colSpace));
				// A tenth of the leftover width becomes padding on all four sides: 918 minus (4*10
				// + 5*150 + 4*10) is 88, so 8 px.
				int gridPadding = (viewWidth - (gridMargin * (maxColumnCount - 1) + (maxColumnCount * minColWidth) + (colSpace * (maxColumnCount - 1)) + selectorPadding)) / 10;
				Window mywindow = getWindow();
				WindowManager.LayoutParams lp = mywindow.getAttributes();
				// With fewer gestures than fitting columns, the window shrinks to one column's
				// width per gesture. The user's column setting is replaced by the computed count
				// in auto mode or when it is not smaller; otherwise the smaller setting stays,
				// e.g. 2 columns chosen with 3 gestures keeps 2.
				if (maxColumnCount > gestureCount) {
					viewWidth = (gestureCount * (minColWidth + colSpace + ((int) getResources().getDimension(R.dimen.gesturePadExtraSpace))));
					finalColumnCount = gestureCount;
					if (autoAdjust || gestureCount <= columnCountSettings) {
						columnCountSettings = finalColumnCount;
					}
				} else {
					finalColumnCount = maxColumnCount;
					if (autoAdjust || maxColumnCount <= columnCountSettings) {
						columnCountSettings = finalColumnCount;
					}
				}
				lp.width = viewWidth;
				mywindow.setAttributes(lp);
				((GridView) gesturesView).setColumnWidth(minColWidth);
				((GridView) gesturesView).setNumColumns(columnCountSettings);
				gesturesView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
				if (gestureCount > 0) {
					// Example: 7 gestures in 3 columns need ceil(7/3) = 3 rows.
					int rowCount = (int) Math.ceil((1f * gestureCount / columnCountSettings));
					int labelSpacing = 0;
					int labelHeight = 0;
					if (showLabel) {
						labelSpacing = 2;
						labelHeight = AppUtils.measureTextHeight(context, null, iconSpacing, iconSize);
					}
					// With labels, labelSpacing 2 gives (2+2+5+2)*2+1 = 23, which is 21 dp once
					// labelSpacing is subtracted below; without labels it is 15 dp. The loading
					// panel height is that allowance plus icon and label height per row, times the
					// rows, plus padding top and bottom and 4 dp.
					int textSizeApprox = (2 + labelSpacing + 5 + labelSpacing) * 2 + 1;
					android.view.ViewGroup.LayoutParams viewGroupParms = loadingPanel.getLayoutParams();
					viewGroupParms.height = ((AppUtils.dpToPx(textSizeApprox - labelSpacing) + iconSize + labelHeight) * rowCount) + ((2 * gridPadding) + AppUtils.dpToPx(4));
				}
			} else {
				adjustPadHeight();
			}
		}
		/*  Fade out animation for hiding gesture pad on selection. */
		Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		gesturesView.setOnItemClickListener(new PadItemClickListener(this, fadeOut));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			// cancel(true) also interrupts the task's thread if it is running.
			loadTask.cancel(true);
			loadTask = null;
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// gesturesPadResumed is true only between onResume and onPause of this activity.
		ClearViewGestures.gesturesPadResumed = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ClearViewGestures.gesturesPadResumed = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		handler.removeCallbacksAndMessages(null);
	}
}
