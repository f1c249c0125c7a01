package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SettingsActivity extends PreferenceActivity implements
		ColorPickedListener, ColorDialogCallback, DialogConfirmListener {

	/**
	 * Filled from the loaded headers in onBuildHeaders and checked by isValidFragment. A fragment
	 * name not in the current header set is refused.
	 */
	private static final List validFragments = new ArrayList();
	/**
	 * Only these class names may be deserialized from a backup. Any other descriptor in the stream
	 * throws InvalidClassException before an object of that class is built. java.lang.Number is
	 * listed because deserializing an Integer, Float or Long also resolves its superclass
	 * descriptor.
	 */
	private static final List<String> restorableClasses = Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.Boolean",
			"java.lang.Number", "java.lang.Integer", "java.lang.Float",
			"java.lang.Long", "java.lang.String");
	/**
	 * Fixed path on external storage. The backup directory is derived from it by cutting at the
	 * last "/".
	 */
	static final File backupFile;
	static final Context appInstance;
	static int settingCategory;
	static String pendingDialogTag;
	/**
	 * While true, the fragment's onSharedPreferenceChanged returns at once, so bulk writes do not
	 * trigger per-key side effects.
	 */
	public static Boolean isRestoring = false;
	static FragmentManager fragmentManager;
	/**
	 * Read by onWindowFocusChanged: when set, the spots are shown again after a delay once the
	 * window regains focus.
	 */
	static boolean swipeSpotsPending = false;
	private SharedPreferences prefs;
	private Handler handler;
	private Runnable pendingRunnable;

	static {
		pendingDialogTag = null;
		appInstance = ClearViewGestures.getInstance();
		backupFile = new File(Environment.getExternalStorageDirectory()
				+ "/ClearView Gestures/Backups/user_settings");
	}

	/**
	 * Acts only on the swipe spots screen (category 4) and only while the service runs. Otherwise
	 * the pending flag is left unchanged.
	 */
	static void applySwipeSpotsState(boolean active) {
		if (settingCategory == 4
				&& ((ClearViewGestures) appInstance).isSwipeSpotsRunning()) {
			swipeSpotsPending = active;
			SwipeSpotsService.getInstance().showSpots(active);
		}
	}

	private void saveStringPrefs(String prefKey, String prefValue) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefKey, prefValue);
		editor.apply();
	}

	/**
	 * Clears every key, then brings theme, notification, swipe spots and launch icon in line with
	 * the cleared defaults.
	 */
	private void resetAllPreferences() {

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.apply();
		((ClearViewGestures) appInstance).setAppTheme("blue");
		if (ClearViewGestures.notificationShown) {
			((ClearViewGestures) appInstance).hideNotification();
		}
		if (((ClearViewGestures) appInstance).isSwipeSpotsRunning()) {
			SwipeSpotsService.getInstance().reloadSpots();
		}
		// Starts the boot service if it is not running, otherwise shows the launch icon. A failure
		// is passed to handleError and not rethrown.
		try {
			if (!((ClearViewGestures) appInstance).isBootServiceRunning()) {
				startService(new Intent(appInstance, BootService.class));
			} else {
				BootService.getInstance().setLaunchIconVisible(true);
			}
		} catch (Exception err) {
			AppUtils.handleError(appInstance, err);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettings), false);
	}

	/**
	 * Removes only the general-screen keys; keys of other screens keep their values.
	 */
	private void resetGeneralPreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ShowMessage");
		editor.remove("MsgContent");
		editor.remove("DrawColor");
		editor.remove("BackgroundColor");
		editor.remove("ScreenTheme");
		editor.remove("FloatingTheme");
		editor.remove("ThemedFloating");
		editor.remove("Translucent");
		editor.remove("HideIcons");
		editor.remove("ShowNotification");
		editor.remove("AppTheme");
		editor.apply();
		GesturesActivity.reloadSettings();
		((ClearViewGestures) appInstance).setAppTheme("blue");
		if (ClearViewGestures.notificationShown) {
			((ClearViewGestures) appInstance).hideNotification();
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsGeneral),
				false);
	}

	private void resetGesturePreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("ProcessGestures");
		editor.remove("GestureToasts");
		editor.remove("HideTogglesToasts");
		editor.remove("ThemedToasts");
		editor.remove("ShowPopup");
		editor.remove("AutoHide");
		editor.remove("VibrateOnGesture");
		editor.remove("GestureStroke");
		editor.remove("GestureMatch");
		editor.remove("LowerMatchPrompt");
		editor.remove("SaveOnBack");
		editor.remove("AutoInputMode");
		editor.remove("AlternateLayout");
		editor.apply();
		GesturesActivity.reloadSettings();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsGestures),
				false);
	}

	private void resetOverlayPreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("FloatingLaunchIcon");
		editor.remove("FloatingLaunchLocked");
		editor.remove("FloatingLaunchVibrate");
		editor.remove("FloatingLaunchPad");
		editor.remove("FloatingLaunchDoubleTap");
		editor.remove("FloatingLaunchTranslucent");
		editor.remove("FloatingLaunchOpacity");
		editor.remove("FloatingLaunchTouchFeedback");
		editor.remove("FloatingLaunchFadeAfter");
		editor.remove("FloatingLaunchClosePosition");
		editor.remove("FloatingLaunchHideMoveToasts");
		editor.remove("FloatingLaunchLandX");
		editor.remove("FloatingLaunchLandY");
		editor.remove("FloatingLaunchX");
		editor.remove("FloatingLaunchY");
		editor.apply();
		GesturesActivity.reloadSettings();
		try {
			if (!((ClearViewGestures) appInstance).isBootServiceRunning()) {
				startService(new Intent(appInstance, BootService.class));
			} else {
				BootService.getInstance().setLaunchIconVisible(true);

			}
		} catch (Exception err) {
			AppUtils.handleError(appInstance, err);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsOverlay),
				false);
	}

	private void resetSwipePreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("EnableSwipeSpots");
		editor.remove("SwipeSpotsActiveFS");
		editor.remove("SwipeSpotsWidth");
		editor.remove("SwipeSpotsToasts");
		editor.remove("SwipeSpotsHideTogglesToasts");
		editor.remove("SwipeSpotsVibrate");
		editor.remove("LeftUpper");
		editor.remove("LeftLower");
		editor.remove("RightUpper");
		editor.remove("RightLower");
		editor.remove("BottomLeft");
		editor.remove("BottomRight");
		editor.remove("BottomLeftCorner");
		editor.remove("BottomRightCorner");
		editor.remove("LeftUpperAction");
		editor.remove("LeftLowerAction");
		editor.remove("RightUpperAction");
		editor.remove("RightLowerAction");
		editor.remove("BottomLeftAction");
		editor.remove("BottomRightAction");
		editor.remove("BottomLeftCornerAction");
		editor.remove("BottomRightCornerAction");
		editor.apply();
		if (((ClearViewGestures) appInstance).isSwipeSpotsRunning()) {
			SwipeSpotsService.getInstance().reloadSpots();
			SwipeSpotsService.getInstance().showSpots(true);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsSwipe),
				false);
	}

	private void resetPadPreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("GesturePadGridView");
		editor.remove("GesturePadShowLabel");
		editor.remove("GesturePadShowIconLabel");
		editor.remove("GesturePadGestureName");
		editor.remove("GesturePadAutoAdjust");
		editor.remove("GesturePadColumns");
		editor.remove("GesturePadIconSize");
		editor.remove("GesturePadLabelColor");
		editor.remove("GesturePadBackColor");
		editor.remove("GesturePadAutoHide");
		editor.remove("GesturePadTheme");
		editor.remove("GesturePadTranslucent");
		editor.remove("GesturePadHideTogglesToasts");
		editor.remove("GesturePadVibrate");
		editor.apply();
		GesturesActivity.reloadSettings();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsPad),
				false);
	}

	private void resetBackupPreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("AutoBackup");
		editor.apply();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsBackup),
				false);
	}

	/**
	 * Writes the whole getAll() map as one serialized object. restoreSettingsFromFile reads back
	 * exactly one Map. Returns false on any I/O failure.
	 */
	private static boolean backupSettingsToFile() {

		boolean backupSuccess = true;
		java.io.ObjectOutputStream objOut = null;
		try {

			objOut = new ObjectOutputStream(new FileOutputStream(backupFile));
			objOut.writeObject(PreferenceManager.getDefaultSharedPreferences(
					appInstance).getAll());

		} catch (FileNotFoundException err) {
			err.printStackTrace();
			backupSuccess = false;
		} catch (IOException err) {
			err.printStackTrace();
			backupSuccess = false;
		} finally {
			try {
				if (objOut != null) {
					objOut.flush();
					objOut.close();
					AppUtils.showToast(appInstance,
							appInstance.getString(R.string.prefBackupSuccess),
							false);
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return backupSuccess;
	}

	/**
	 * Restores one serialized Map. Boolean, Float, Integer, Long and String values are written
	 * back; a value of any other type is skipped without error.
	 */
	private static boolean restoreSettingsFromFile() {

		boolean restoreSuccess = true;
		int curTheme = 0;
		ObjectInputStream objIn = null;
		SharedPreferences prefs = null;
		try {

			// Set before any write so the listener ignores every change fired by the restore.
			isRestoring = true;
			objIn = new ObjectInputStream(new FileInputStream(backupFile)) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					if (!restorableClasses.contains(desc.getName())) {
						throw new InvalidClassException(desc.getName(),
								"Unexpected class in settings backup");
					}
					return super.resolveClass(desc);
				}
			};
			prefs = PreferenceManager.getDefaultSharedPreferences(appInstance);
			SharedPreferences.Editor editor = prefs.edit();
			// clear() is applied before the puts when the editor is applied. If readObject throws,
			// the editor is never applied and current settings stay as they were.
			editor.clear();
			Map<String, ?> curEntries = (Map<String, ?>) objIn.readObject();
			for (Map.Entry<String, ?> entry : curEntries.entrySet()) {
				Object value = entry.getValue();
				String key = entry.getKey();
				if (value instanceof Boolean) {
					editor.putBoolean(key, (Boolean) value);
				} else {
					if (value instanceof Float) {
						editor.putFloat(key, (Float) value);
					} else {
						if (value instanceof Integer) {
							editor.putInt(key, (Integer) value);
						} else {
							if (value instanceof Long) {
								editor.putLong(key, (Long) value);
							} else {
								if (value instanceof String) {
									editor.putString(key, ((String) value));
								}
							}
						}
					}
				}
			}
			editor.apply();
		} catch (FileNotFoundException err) {
			isRestoring = false;
			err.printStackTrace();
			restoreSuccess = false;
		} catch (IOException err) {
			isRestoring = false;
			err.printStackTrace();
			restoreSuccess = false;
		} catch (ClassNotFoundException err) {
			isRestoring = false;
			err.printStackTrace();
			restoreSuccess = false;
		} finally {
			try {
				// Runs only when the stream was opened. The theme is re-applied from the restored
				// AppTheme index, or from 0 when that key is missing.
				if (objIn != null) {
					objIn.close();
					isRestoring = false;
					if (prefs != null) {
						curTheme = prefs.getInt("AppTheme", 0);
					}
					((ClearViewGestures) appInstance).setAppTheme(AppUtils
							.getThemeForPosition(appInstance, curTheme));
					if (((ClearViewGestures) appInstance).isSwipeSpotsRunning()) {
						SwipeSpotsService.getInstance().reloadSpots();
					}
					AppUtils.showToast(appInstance,
							appInstance.getString(R.string.prefRestoreBSettings),
							false);
				}
			} catch (Exception err) {
				isRestoring = false;
			}
		}
		return restoreSuccess;
	}

	/**
	 * settingCategory 1 to 6 resets one screen's keys; 0 or any other value resets everything.
	 */
	private void resetCurrentCategory() {

		// used to skip onsharedpreferencechangelistener method
		isRestoring = true;
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		switch (settingCategory) {
			case 1 :
				resetGeneralPreferences();
				break;
			case 2 :
				resetGesturePreferences();
				break;
			case 3 :
				resetOverlayPreferences();
				break;
			case 4 :
				resetSwipePreferences();
				break;
			case 5 :
				resetPadPreferences();
				break;
			case 6 :
				resetBackupPreferences();
				break;
			default :
				resetAllPreferences();
				break;
		}
		isRestoring = false;
		// On a category screen the activity is closed afterwards; from the header list (category
		// 0) it stays open.
		if (settingCategory > 0) {
			finish();
		}
	}

	private static void showBackupConfirmDialog() {

		// The tag tells onDialogPositive and onDialogNegative which action to run. Both reset it
		// to null afterwards.
		pendingDialogTag = "dlgConfirmBackup";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefBackupDlgTitle, R.string.prefBackupDlgMessage,
				R.string.prefBackupDlgPositive, R.string.prefBackupDlgNegative);
		dialog.show(fragmentManager, pendingDialogTag);
	}

	private static void showRestoreConfirmDialog() {

		pendingDialogTag = "dlgConfirmRestore";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefRestoreDlgTitle, R.string.prefRestoreDlgSMessage,
				R.string.prefRestoreDlgPositive, R.string.prefRestoreDlgNegative);
		dialog.show(fragmentManager, pendingDialogTag);
	}

	private void showRestoreSettingsDialog() {

		pendingDialogTag = "dlgConfirmRestoreSettings";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefSRestoreDlgTitle, R.string.prefSRestoreDlgMessage,
				R.string.prefSRestoreDlgPositive,
				R.string.prefSRestoreDlgNegative);
		dialog.show(getFragmentManager(), pendingDialogTag);
	}

	static void confirmBackupOrRestore(boolean isBackup) {

		// A missing mount only shows a toast; execution continues.
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			AppUtils.showToast(appInstance,
					appInstance.getString(R.string.noStorageError), true);
		}
		// if file doesn't exist check directory and create if necessary
		if (!backupFile.exists() && isBackup) {
			// Example: ".../ClearView Gestures/Backups/user_settings" gives ".../ClearView
			// Gestures/Backups".
			File backupDir = new File(backupFile.getPath().substring(0,
					backupFile.getPath().lastIndexOf("/")));
			backupDir.mkdirs();
			if (backupDir.isDirectory()) {
				try {
					// createNewFile returns false if the file appeared in the meantime; then
					// nothing is written.
					if (backupFile.createNewFile()) {
						backupSettingsToFile();
					}
				} catch (IOException err) {
					err.printStackTrace();
				}
			} else {
				AppUtils.showToast(appInstance, appInstance.getString(R.string.errMissingDir), true);
			}
		} else {
			if (isBackup) {
				showBackupConfirmDialog();
			} else {
				showRestoreConfirmDialog();
			}
		}
	}

	// saves current gestures library to backup file
	static void backupGestures() {

		if (AppUtils.copyFile(appInstance,
				AppUtils.getGesturesFile(appInstance), AppUtils.gesturesBackupFile, true)) {
			AppUtils.showToast(appInstance,
					appInstance.getString(R.string.prefBackupSuccess), false);
		}
	}

	@Override
	public void onColorPicked(String settingsKey, int color) {

		if (settingsKey != null) {
			try {
				// The mask drops alpha, and %06X zero-pads: 0xFF3366CC gives "#3366CC", 0xFF0000FF
				// gives "#0000FF".
				saveStringPrefs(settingsKey, String.format("#%06X", 0xFFFFFF & color));
			} catch (Exception err) {
				AppUtils.handleError(appInstance, err);
			}
		}

	}

	@Override
	public void onColorSelected(String settingsKey, String colorString) {

		if ((settingsKey != null) && (colorString != null)) {
			try {
				// parseColor throws for an unrecognised string, so an invalid value reaches
				// handleError and is never saved.
				Color.parseColor(colorString);
				saveStringPrefs(settingsKey, colorString);
			} catch (Exception err) {
				AppUtils.handleError(appInstance, err);
			}
		}

	}

	@Override
	public void onCancelled() {
		// do nothing here
	}

	@Override
	public void onDialogPositive() {

		switch (pendingDialogTag) {
			case ("dlgConfirmBackup") :
				backupSettingsToFile();
				break;
			case ("dlgConfirmRestore") :
				restoreSettingsFromFile();
				GesturesActivity.reloadSettings();
				if (prefs.getBoolean("ShowNotification", false)) {
					((ClearViewGestures) appInstance).showNotification();
				} else {
					((ClearViewGestures) appInstance).hideNotification();
				}
				try {
					if (!((ClearViewGestures) appInstance).isBootServiceRunning()) {
						startService(new Intent(appInstance, BootService.class));
						BootService.getInstance().setLaunchIconVisible(
								prefs.getBoolean("FloatingLaunchIcon", true));
					} else {
						BootService.getInstance().setLaunchIconVisible(
								prefs.getBoolean("FloatingLaunchIcon", true));
					}
				} catch (Exception err) {
					AppUtils.handleError(appInstance, err);
				}
				break;
			case ("dlgConfirmRestoreSettings") :
				resetCurrentCategory();
				break;
			case ("dlgConfirmBackupGesture") :
				backupGestures();
				break;
			case ("dlgConfirmRestoreGesture") :
				// Mode 1 on confirm; onDialogNegative calls the same restore with mode 2.
				AppUtils.restoreGestures(appInstance, 1);
				break;
			case ("dlgConfirmRestoreGestureData") :
				AppUtils.restoreGestureData(appInstance);
				break;
		}
		pendingDialogTag = null;

	}

	@Override
	public void onDialogNegative() {
		// Only the gesture-restore dialog does work on cancel. Every other dialog just clears the
		// tag.
		if (pendingDialogTag.equals("dlgConfirmRestoreGesture")) {
			AppUtils.restoreGestures(appInstance, 2);
		}
		pendingDialogTag = null;
	}

	@Override
	protected boolean isValidFragment(String fragmentName) {
		return validFragments.contains(fragmentName);
	}

	@Override
	public void onBackPressed() {

		// Hides the spots and resets the category to the header list before leaving.
		applySwipeSpotsState(false);
		settingCategory = 0;
		super.onBackPressed();
	}

	@Override
	public void onBuildHeaders(List target) {
		// hasFullSettings picks the full or the basic header set. validFragments is rebuilt each
		// time so it always matches the headers on screen.
		loadHeadersFromResource(AppUtils.hasFullSettings(appInstance)
						? R.xml.pref_headers
						: R.xml.pref_headers_basic,
						target);
		validFragments.clear();
		for (Header header : (List<Header>) target) {
			validFragments.add(header.fragment);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Assigned before super.onCreate, which builds the headers and may restore fragments. The
		// static dialog helpers show through fragmentManager.
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fragmentManager = getFragmentManager();
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils
						.getThemeColor(appInstance, "Primary")));
			}
			// Status bar colouring needs API 21.
			if (Build.VERSION.SDK_INT >= 21) {
				Window systemUI = getWindow();
				systemUI.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				systemUI.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				systemUI.setStatusBarColor(AppUtils.getThemeColor(appInstance,
						"PrimaryDark"));
			}
		} catch (Exception err) {
			AppUtils.handleError(appInstance, err);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.clear_view_settings, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				onBackPressed();
				break;
			case R.id.action_restore :
				showRestoreSettingsDialog();
				break;
			case R.id.action_settings_help :
				Intent helpIntent;
				helpIntent = new Intent(this, HelpManualActivity.class);
				helpIntent.putExtra("SETTING", true);
				helpIntent.putExtra("HELP", settingCategory);
				startActivity(helpIntent);
				break;
			default :
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending SwipeSpotsShowTask so it cannot run after the activity is paused.
		if (handler != null) {
			handler.removeCallbacks(pendingRunnable);
			handler = null;
			pendingRunnable = null;
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (swipeSpotsPending) {
				// The show is delayed by swipeSpotsShowDelay milliseconds after focus returns.
				int hideDelay = getResources().getInteger(
						R.integer.swipeSpotsShowDelay);
				pendingRunnable = new SwipeSpotsShowTask(this);
				handler = new Handler();
				handler.postDelayed(pendingRunnable, hideDelay);
			}
		}
	}

}
