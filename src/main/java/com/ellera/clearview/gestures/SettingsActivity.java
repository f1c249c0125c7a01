/*
 * Provides the app's settings screens: a header list chosen by license state, and one fragment
 * class that loads one of six preference screens. Preference edits go through the fragment's
 * change listener, which refreshes summaries and pushes changes to BootService, SwipeSpotsService
 * and the notification. Confirm dialogs share the static pendingDialogTag, and the activity's
 * dialog callbacks dispatch on it to back up, restore or reset settings. Settings backups
 * serialize the whole default SharedPreferences map to one file and read it back through a class
 * whitelist. The static isRestoring flag makes the listener ignore bulk or programmatic writes.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.GestureLibrary;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;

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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles three kinds of callback. Colour picks are saved as "#RRGGBB" strings, and dialog
 * confirmations run the action named by pendingDialogTag. Most state is static so the static
 * helpers and the nested fragment can reach it without an activity reference.
 */
public class SettingsActivity extends PreferenceActivity implements
		ColorPickedListener, ColorDialogCallback, DialogConfirmListener {

	/**
	 * Holds the fragment class names of the headers currently loaded and is rebuilt on each
	 * onBuildHeaders; isValidFragment accepts only names found here.
	 */
	private static final List validFragments = new ArrayList();
	/**
	 * Lists the only class names resolveClass accepts while reading a backup. HashMap and HashSet
	 * cover the map and any string-set values. Number is listed because deserializing an Integer,
	 * Float or Long also resolves its superclass Number.
	 */
	private static final List<String> restorableClasses = Arrays.asList(
			"java.util.HashMap", "java.util.HashSet", "java.lang.Boolean",
			"java.lang.Number", "java.lang.Integer", "java.lang.Float",
			"java.lang.Long", "java.lang.String");
	/**
	 * Fixed backup location under the external storage root, built once in the static initializer
	 * and shared by backup and restore.
	 */
	static final File backupFile;
	/**
	 * Application context fetched once; it is cast to ClearViewGestures throughout, so the
	 * application object must be of that type.
	 */
	static final Context appInstance;
	/**
	 * Screen number taken from the fragment's "setting" argument: 1 to 6 for the category screens,
	 * 0 for the header list. It picks the reset in resetCurrentCategory, the help page and the
	 * listener branches, and onBackPressed sets it back to 0.
	 */
	static int settingCategory;
	/**
	 * Tag of the confirm dialog last shown; the dialog callbacks read it and then set it to null.
	 */
	static String pendingDialogTag;
	/**
	 * While true, onSharedPreferenceChanged returns at once, so bulk writes do not trigger per-key
	 * side effects.
	 */
	public static Boolean isRestoring = false;
	/**
	 * Fragment manager of the most recently created activity, kept so the static dialog helpers
	 * can show dialogs.
	 */
	static FragmentManager fragmentManager;
	/**
	 * Last value passed to applySwipeSpotsState on the swipe spots screen; when true, regaining
	 * window focus reschedules a SwipeSpotsRestartTask.
	 */
	static boolean swipeSpotsPending = false;
	private SharedPreferences prefs;
	/**
	 * handler and pendingRunnable are set and cleared together: onWindowFocusChanged creates both
	 * and onPause cancels and drops them.
	 */
	private Handler handler;
	private Runnable pendingRunnable;

	static {
		// Runs once per class load; backupFile and every static helper depend on appInstance being
		// set here.
		pendingDialogTag = null;
		appInstance = ClearViewGestures.getAppContext();
		backupFile = new File(Environment.getExternalStorageDirectory()
				+ "/ClearView Gestures/Backups/user_settings");
	}

	/**
	 * Acts only on the swipe spots screen (category 4) and only when gestures are enabled; in any
	 * other case it leaves swipeSpotsPending unchanged. The fragment calls it with true on resume,
	 * and back press and fragment pause call it with false.
	 */
	static void applySwipeSpotsState(boolean active) {
		if (settingCategory == 4
				&& ((ClearViewGestures) appInstance).isGesturesEnabled()) {
			swipeSpotsPending = active;
			SwipeSpotsService.getInstance().applySpotColors(active);
		}
	}

	/**
	 * Needs prefs to be set first, which onCreate does; apply writes in memory at once and to disk
	 * in the background.
	 */
	private void saveStringPrefs(String prefKey, String prefValue) {

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(prefKey, prefValue);
		editor.apply();
	}

	/**
	 * Wipes every key and then rebuilds the runtime state from defaults: blue theme, no
	 * notification, refreshed swipe spot views and a started or updated boot service. prefs is
	 * loaded here if it is still null.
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
		if (((ClearViewGestures) appInstance).isGesturesEnabled()) {
			SwipeSpotsService.getInstance().refreshSpotViews();
		}
		// Starts the boot service if it is not running, otherwise shows the launch icon. A failure
		// is passed to logException and not rethrown.
		try {
			if (!((ClearViewGestures) appInstance).isPreviewEnabled()) {
				startService(new Intent(appInstance, BootService.class));
			} else {
				BootService.getInstance().updateLauncherVisibility(true);
			}
		} catch (Exception err) {
			AppUtils.logException(appInstance, err);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettings), false);
	}

	/**
	 * Removes only the general screen's keys and then mirrors the full reset for the theme and
	 * notification, since AppTheme and ShowNotification are among the removed keys. The caller
	 * sets isRestoring, so the listener ignores each removal.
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
		GesturesActivity.markSettingsChanged();
		((ClearViewGestures) appInstance).setAppTheme("blue");
		if (ClearViewGestures.notificationShown) {
			((ClearViewGestures) appInstance).hideNotification();
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsGeneral),
				false);
	}

	/**
	 * Removes the gesture screen's keys and flags GesturesActivity to reload its settings; no
	 * running service depends on these keys here.
	 */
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
		GesturesActivity.markSettingsChanged();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsGestures),
				false);
	}

	/**
	 * Removes the floating launcher keys, including its stored landscape and portrait positions,
	 * then starts the boot service or tells the running one to show the launcher so it reloads
	 * from defaults.
	 */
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
		GesturesActivity.markSettingsChanged();
		try {
			if (!((ClearViewGestures) appInstance).isPreviewEnabled()) {
				startService(new Intent(appInstance, BootService.class));
			} else {
				BootService.getInstance().updateLauncherVisibility(true);

			}
		} catch (Exception err) {
			AppUtils.logException(appInstance, err);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsOverlay),
				false);
	}

	/**
	 * Removes the swipe spot switch, per-spot toggles and each spot's "Action" key. When gestures
	 * are enabled, the running service rebuilds its spot views and reapplies colours.
	 */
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
		if (((ClearViewGestures) appInstance).isGesturesEnabled()) {
			SwipeSpotsService.getInstance().refreshSpotViews();
			SwipeSpotsService.getInstance().applySpotColors(true);
		}
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsSwipe),
				false);
	}

	/**
	 * Removes the gesture pad screen's fixed keys; the per-gesture "GPAD" checkbox keys are not in
	 * this list.
	 */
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
		GesturesActivity.markSettingsChanged();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsPad),
				false);
	}

	/**
	 * The backup screen stores only one key of its own.
	 */
	private void resetBackupPreferences() {

		SharedPreferences.Editor editor = prefs.edit();
		editor.remove("AutoBackup");
		editor.apply();
		AppUtils.showToast(appInstance, getString(R.string.prefRestoreSettingsBackup),
				false);
	}

	/**
	 * Serializes the whole getAll map as one object and overwrites backupFile. It returns false on
	 * any IOException while opening or writing. FileNotFoundException is caught first because it
	 * is a subclass of IOException.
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
			// The stream is flushed and closed whenever it was opened; the toast shows only if
			// writing succeeded. A failure while closing is printed and does not change the
			// result.
			try {
				if (objOut != null) {
					objOut.flush();
					objOut.close();
					if (backupSuccess) {
						AppUtils.showToast(appInstance,
								appInstance.getString(R.string.prefBackupSuccess),
								false);
					}
				}
			} catch (IOException err) {
				err.printStackTrace();
			}
		}
		return backupSuccess;
	}

	/**
	 * Replaces the current settings with the backup's. isRestoring stays true during the writes so
	 * the listener ignores them. It returns false if the file cannot be opened or read, or holds a
	 * class outside restorableClasses.
	 */
	private static boolean restoreSettingsFromFile() {

		boolean restoreSuccess = true;
		int curTheme = 0;
		ObjectInputStream objIn = null;
		SharedPreferences prefs = null;
		try {

			isRestoring = true;
			// resolveClass is called for every class descriptor in the stream, superclasses
			// included, so any class not named in restorableClasses stops the read with
			// InvalidClassException before that class is loaded.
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
			// clear and the puts go into one edit; SharedPreferences applies clear before the
			// puts, so keys missing from the backup end up removed.
			prefs = PreferenceManager.getDefaultSharedPreferences(appInstance);
			SharedPreferences.Editor editor = prefs.edit();
			editor.clear();
			Map<String, ?> curEntries = (Map<String, ?>) objIn.readObject();
			for (Map.Entry<String, ?> entry : curEntries.entrySet()) {
				Object value = entry.getValue();
				String key = entry.getKey();
				// Each value is re-put with its own type; for example an Integer 3 under
				// "AppTheme" becomes putInt("AppTheme", 3). A value of any other type, such as a
				// HashSet, matches no branch and is not written.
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
				// Post-restore work runs only if the stream was opened, so a missing file skips
				// the theme and spot refresh.
				if (objIn != null) {
					objIn.close();
					isRestoring = false;
					if (prefs != null) {
						// apply has already updated the in-memory map, so this reads the restored
						// AppTheme index; 0 is used when the backup has none.
						curTheme = prefs.getInt("AppTheme", 0);
					}
					((ClearViewGestures) appInstance).setAppTheme(AppUtils
							.getThemeColorPrefix(appInstance, curTheme));
					if (((ClearViewGestures) appInstance).isGesturesEnabled()) {
						SwipeSpotsService.getInstance().refreshSpotViews();
					}
					if (restoreSuccess) {
						AppUtils.showToast(appInstance,
								appInstance.getString(R.string.prefRestoreBSettings),
								false);
					}
				}
			} catch (Exception err) {
				// Any failure while closing or updating the theme only clears the flag; the result
				// already set is still returned.
				isRestoring = false;
			}
		}
		return restoreSuccess;
	}

	/**
	 * Resets the keys of the screen now shown. isRestoring covers the whole reset so the listener
	 * skips every removal. A category screen then closes the activity; a full reset from the
	 * header list leaves it open.
	 */
	private void resetCurrentCategory() {

		// used to skip onsharedpreferencechangelistener method
		isRestoring = true;
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		// Example: on the swipe spots screen settingCategory is 4, so only resetSwipePreferences
		// runs; 0 or any other number runs resetAllPreferences.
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
		if (settingCategory > 0) {
			finish();
		}
	}

	/**
	 * Static so the static confirmBackupOrRestore can call it; it uses the stored fragmentManager
	 * instead of the activity's own.
	 */
	private static void showBackupConfirmDialog() {

		// The tag tells onDialogPositive and onDialogNegative which action to run. Both reset it
		// to null afterwards.
		pendingDialogTag = "dlgConfirmBackup";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefBackupDlgTitle, R.string.prefBackupDlgMessage,
				R.string.prefBackupDlgPositive, R.string.prefBackupDlgNegative);
		dialog.show(fragmentManager, pendingDialogTag);
	}

	/**
	 * A positive answer reaches onDialogPositive under "dlgConfirmRestore", which restores from
	 * backupFile.
	 */
	private static void showRestoreConfirmDialog() {

		pendingDialogTag = "dlgConfirmRestore";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefRestoreDlgTitle, R.string.prefRestoreDlgSMessage,
				R.string.prefRestoreDlgPositive, R.string.prefRestoreDlgNegative);
		dialog.show(fragmentManager, pendingDialogTag);
	}

	/**
	 * Uses this activity's fragment manager; a positive answer runs resetCurrentCategory for the
	 * current settingCategory.
	 */
	private void showRestoreSettingsDialog() {

		pendingDialogTag = "dlgConfirmRestoreSettings";
		ConfirmDialogFragment dialog = ConfirmDialogFragment.newInstance(
				R.string.prefSRestoreDlgTitle, R.string.prefSRestoreDlgMessage,
				R.string.prefSRestoreDlgPositive,
				R.string.prefSRestoreDlgNegative);
		dialog.show(getFragmentManager(), pendingDialogTag);
	}

	/**
	 * A backup with no file yet creates the directory and file and writes the backup at once,
	 * without asking. A backup over an existing file, and every restore, go through a confirm
	 * dialog. The unmounted-storage toast does not stop the rest from running.
	 */
	static void confirmBackupOrRestore(boolean isBackup) {

		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			AppUtils.showToast(appInstance,
					appInstance.getString(R.string.noStorageError), true);
		}
		// if file doesn't exist check directory and create if necessary
		if (!backupFile.exists() && isBackup) {
			// The directory is the path up to its last "/", for example
			// ".../Backups/user_settings" gives ".../Backups".
			File backupDir = new File(backupFile.getPath().substring(0,
					backupFile.getPath().lastIndexOf("/")));
			// The result of mkdirs is not checked; isDirectory below is true both for a directory
			// just made and for one that already existed.
			backupDir.mkdirs();
			if (backupDir.isDirectory()) {
				try {
					// createNewFile returns false if the file appeared in the meantime, and then
					// no backup is written.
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

		// Shows the success toast only when copyFile returns true; on false nothing is shown here.
		if (AppUtils.copyFile(appInstance,
				AppUtils.getGestureFile(appInstance), AppUtils.userBackupFile, true)) {
			AppUtils.showToast(appInstance,
					appInstance.getString(R.string.prefBackupSuccess), false);
		}
	}

	/**
	 * Stores the low 24 bits as six upper-case hex digits and drops alpha; for example 0xFF3366CC
	 * is saved as "#3366CC". A null key saves nothing.
	 */
	@Override
	public void onColorPicked(String settingsKey, int color) {

		if (settingsKey != null) {
			try {
				saveStringPrefs(settingsKey, String.format("#%06X", 0xFFFFFF & color));
			} catch (Exception err) {
				AppUtils.logException(appInstance, err);
			}
		}

	}

	/**
	 * Both arguments must be non-null. The string is saved exactly as given, so "#3366cc" stays in
	 * lower case.
	 */
	@Override
	public void onColorSelected(String settingsKey, String colorString) {

		if ((settingsKey != null) && (colorString != null)) {
			try {
				// parseColor throws for an unrecognised string, so an invalid value reaches
				// logException and is never saved.
				Color.parseColor(colorString);
				saveStringPrefs(settingsKey, colorString);
			} catch (Exception err) {
				AppUtils.logException(appInstance, err);
			}
		}

	}

	@Override
	public void onCancelled() {
		// do nothing here
	}

	/**
	 * Runs the action for the dialog named by pendingDialogTag and then clears the tag, so a later
	 * callback with no new dialog does nothing.
	 */
	@Override
	public void onDialogPositive() {

		// A dialog restored after the process was killed finds no tag, and "null" matches no case.
		switch (String.valueOf(pendingDialogTag)) {
			case ("dlgConfirmBackup") :
				backupSettingsToFile();
				break;
			case ("dlgConfirmRestore") :
				restoreSettingsFromFile();
				GesturesActivity.markSettingsChanged();
				// prefs is the same default store that restoreSettingsFromFile just filled, so the
				// notification follows the restored ShowNotification value.
				if (prefs.getBoolean("ShowNotification", false)) {
					((ClearViewGestures) appInstance).showNotification();
				} else {
					((ClearViewGestures) appInstance).hideNotification();
				}
				try {
					if (!((ClearViewGestures) appInstance).isPreviewEnabled()) {
						// The new service reads FloatingLaunchIcon itself when it is created.
						startService(new Intent(appInstance, BootService.class));
					} else {
						BootService.getInstance().updateLauncherVisibility(
								prefs.getBoolean("FloatingLaunchIcon", true));
					}
				} catch (Exception err) {
					AppUtils.logException(appInstance, err);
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
				AppUtils.restoreBackup(appInstance, 1);
				break;
			case ("dlgConfirmRestoreGestureData") :
				AppUtils.restoreAutoBackup(appInstance);
				break;
		}
		// Cleared after every callback; an unknown tag falls through the switch and is still
		// cleared.
		pendingDialogTag = null;

	}

	/**
	 * Only the gesture restore dialog has a negative action.
	 */
	@Override
	public void onDialogNegative() {
		if ("dlgConfirmRestoreGesture".equals(pendingDialogTag)) {
			AppUtils.restoreBackup(appInstance, 2);
		}
		pendingDialogTag = null;
	}

	/**
	 * Until onBuildHeaders has filled validFragments, every fragment name is rejected.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		return validFragments.contains(fragmentName);
	}

	/**
	 * Turns off the swipe spots preview and sets the static category back to 0, so it no longer
	 * names the screen being left.
	 */
	@Override
	public void onBackPressed() {

		applySwipeSpotsState(false);
		settingCategory = 0;
		super.onBackPressed();
	}

	@Override
	public void onBuildHeaders(List target) {
		// isLicensed picks the full or the basic header set. validFragments is rebuilt each
		// time so it always matches the headers on screen.
		loadHeadersFromResource(AppUtils.isLicensed(appInstance)
						? R.xml.pref_headers
						: R.xml.pref_headers_basic,
						target);
		validFragments.clear();
		// A header with no fragment adds null, which no fragment name passed to isValidFragment
		// can match.
		for (Header header : (List<Header>) target) {
			validFragments.add(header.fragment);
		}
	}

	/**
	 * Sets prefs and fragmentManager before super.onCreate, which builds the headers and may
	 * restore fragments that use them. Action bar and status bar colours come from the current
	 * theme.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		fragmentManager = getFragmentManager();
		try {
			ActionBar actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils
						.getThemeColor(appInstance, "Primary")));
			}
			// setStatusBarColor exists from Lollipop on and only takes effect with system bar
			// backgrounds drawn and translucent status cleared.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				Window systemUI = getWindow();
				systemUI.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
				systemUI.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
				systemUI.setStatusBarColor(AppUtils.getThemeColor(appInstance,
						"PrimaryDark"));
			}
		} catch (Exception err) {
			// A theming failure is logged and onCreate still reaches super.onCreate.
			AppUtils.logException(appInstance, err);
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
		// Up goes through onBackPressed so it runs the same swipe spots shutdown and category
		// reset.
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
				// The help screen gets the current screen number, for example 4 on the swipe spots
				// screen.
				helpIntent.putExtra("HELP", settingCategory);
				startActivity(helpIntent);
				break;
			default :
				return super.onOptionsItemSelected(item);
		}
		return false;
	}

	/**
	 * Clearing both fields lets onWindowFocusChanged start fresh on the next focus gain.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Cancels a pending SwipeSpotsRestartTask so it cannot run after the activity is paused.
		if (handler != null) {
			handler.removeCallbacks(pendingRunnable);
			handler = null;
			pendingRunnable = null;
		}
	}

	/**
	 * Each focus gain while spots are pending cancels any queued task and posts a new
	 * SwipeSpotsRestartTask after swipeSpotsShowDelay milliseconds, so at most one task is queued.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (swipeSpotsPending) {
				int showDelay = getResources().getInteger(
						R.integer.swipeSpotsShowDelay);
				if (handler != null) {
					handler.removeCallbacks(pendingRunnable);
				}
				pendingRunnable = new SwipeSpotsRestartTask(this);
				handler = new Handler();
				handler.postDelayed(pendingRunnable, showDelay);
			}
		}
	}

/**
 * One fragment class serves every category screen, picked by its "setting" argument. While resumed
 * it listens for preference changes and turns them into service calls and summary updates.
 */
public static class HeadersFragment extends PreferenceFragment
		implements
			SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Default store of the application context, the same store the activity's prefs field uses.
	 */
	final SharedPreferences prefs = PreferenceManager
			.getDefaultSharedPreferences(SettingsActivity.appInstance);
	/**
	 * Starts true and turns false once restoreCheckboxState finds a pad action stored unchecked.
	 */
	boolean allPadActionsEnabled = true;

	/**
	 * The large thumbnail uses the "SwipeThumbNail" and "PrimaryDark" colour names with mode 2,
	 * the small shape uses "Primary" twice with mode 1.
	 */
	private Drawable buildThumbnail(Drawable originalBk, boolean largeThumb) {
		if (largeThumb) {
			return AppUtils.buildThemedDrawable(getActivity(), 0, originalBk,
					"SwipeThumbNail", "PrimaryDark", 2);
		} else {
			return AppUtils.buildThemedDrawable(getActivity(), 0, originalBk,
					"Primary", "Primary", 1);
		}
	}

	/**
	 * Maps a colour code to its display name through the parallel colorCodes and colorNames
	 * arrays, rebuilt on every call. An exact, case-sensitive match returns the name; any other
	 * code comes back unchanged. colorNames must be at least as long as colorValues.
	 */
	private String colorNameFor(String curColor) {

		String[] colorValues = getResources()
				.getStringArray(R.array.colorCodes);
		String[] colorNames = getResources()
				.getStringArray(R.array.colorNames);
		final HashMap<String, String> colorMap = new HashMap<String, String>();
		for (int i = 0; i < colorValues.length; i++) {
			colorMap.put(colorValues[i], colorNames[i]);
		}
		if (colorMap.containsKey(curColor)) {
			curColor = colorMap.get(curColor);
		}
		return curColor;
	}

	private void setSpotIcons() {

		// each icon stacks the spot's shape over the thumbnail, inset to the
		// spot's position
		LayerDrawable leftUpperIcon = new LayerDrawable(buildSwipeDrawables(0));
		int bottomInset = (int) getResources().getDimension(
				R.dimen.swipeSpotLT_b);
		int rightInset = (int) getResources().getDimension(
				R.dimen.swipeSpotLT_r);
		// Layer 0 is the full-size thumbnail; layer 1 is the spot shape, inset on its right and
		// bottom so it sits in the top-left corner.
		leftUpperIcon.setLayerInset(0, 0, 0, 0, 0);
		leftUpperIcon.setLayerInset(1, 0, 0, rightInset, bottomInset);
		Preference leftUpperSpot = findPreference("LeftUpper");
		if (leftUpperSpot != null) {
			leftUpperSpot.setIcon(leftUpperIcon);
		}

		// Left spots use the edge shape (case 0); the lower one is inset from top and right so it
		// sits at the bottom-left.
		LayerDrawable leftLowerIcon = new LayerDrawable(buildSwipeDrawables(0));
		rightInset = (int) getResources().getDimension(
				R.dimen.swipeSpotLB_r);
		int topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotLB_t);
		leftLowerIcon.setLayerInset(0, 0, 0, 0, 0);
		leftLowerIcon.setLayerInset(1, 0, topInset, rightInset, 0);
		Preference leftLowerSpot = findPreference("LeftLower");
		if (leftLowerSpot != null) {
			leftLowerSpot.setIcon(leftLowerIcon);
		}

		// Right-side spots are inset from the left instead, pushing the shape to the right edge.
		LayerDrawable rightUpperIcon = new LayerDrawable(buildSwipeDrawables(0));
		bottomInset = (int) getResources().getDimension(
				R.dimen.swipeSpotRT_b);
		int leftInset = (int) getResources().getDimension(
				R.dimen.swipeSpotRT_l);
		rightUpperIcon.setLayerInset(0, 0, 0, 0, 0);
		rightUpperIcon.setLayerInset(1, leftInset, 0, 0, bottomInset);
		Preference rightUpperSpot = findPreference("RightUpper");
		if (rightUpperSpot != null) {
			rightUpperSpot.setIcon(rightUpperIcon);
		}

		LayerDrawable rightLowerIcon = new LayerDrawable(buildSwipeDrawables(0));
		leftInset = (int) getResources().getDimension(
				R.dimen.swipeSpotRB_l);
		topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotRB_t);
		rightLowerIcon.setLayerInset(0, 0, 0, 0, 0);
		rightLowerIcon.setLayerInset(1, leftInset, topInset, 0, 0);
		Preference rightLowerSpot = findPreference("RightLower");
		if (rightLowerSpot != null) {
			rightLowerSpot.setIcon(rightLowerIcon);
		}

		// Bottom spots use the bottom shape (case 1) and the two corner spots below use the corner
		// shape (case 2), each inset from the top.
		LayerDrawable bottomLeftIcon = new LayerDrawable(buildSwipeDrawables(1));
		rightInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBL_r);
		topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBL_t);
		bottomLeftIcon.setLayerInset(0, 0, 0, 0, 0);
		bottomLeftIcon.setLayerInset(1, 0, topInset, rightInset, 0);
		Preference bottomLeftSpot = findPreference("BottomLeft");
		if (bottomLeftSpot != null) {
			bottomLeftSpot.setIcon(bottomLeftIcon);
		}

		LayerDrawable bottomRightIcon = new LayerDrawable(buildSwipeDrawables(1));
		leftInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBR_l);
		topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBR_t);
		bottomRightIcon.setLayerInset(0, 0, 0, 0, 0);
		bottomRightIcon.setLayerInset(1, leftInset, topInset, 0, 0);
		Preference bottomRightSpot = findPreference("BottomRight");
		if (bottomRightSpot != null) {
			bottomRightSpot.setIcon(bottomRightIcon);
		}

		LayerDrawable bottomLeftCornerIcon = new LayerDrawable(
				buildSwipeDrawables(2));
		rightInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBLE_r);
		topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBLE_t);
		bottomLeftCornerIcon.setLayerInset(0, 0, 0, 0, 0);
		bottomLeftCornerIcon.setLayerInset(1, 0, topInset, rightInset, 0);
		Preference bottomLeftCornerSpot = findPreference("BottomLeftCorner");
		if (bottomLeftCornerSpot != null) {
			bottomLeftCornerSpot.setIcon(bottomLeftCornerIcon);
		}

		LayerDrawable bottomRightCornerIcon = new LayerDrawable(
				buildSwipeDrawables(2));
		leftInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBRE_l);
		topInset = (int) getResources().getDimension(
				R.dimen.swipeSpotBRE_t);
		bottomRightCornerIcon.setLayerInset(0, 0, 0, 0, 0);
		bottomRightCornerIcon.setLayerInset(1, leftInset, topInset, 0, 0);
		Preference bottomRightCornerSpot = findPreference("BottomRightCorner");
		if (bottomRightCornerSpot != null) {
			bottomRightCornerSpot.setIcon(bottomRightCornerIcon);
		}
	}

	/**
	 * Sets the checkbox from its stored value. The default is true except for
	 * GesturePadGestureName and GesturePadTheme, so an unset "GesturePadTheme" shows unchecked.
	 * Key matching ignores case.
	 */
	private void restoreCheckboxState(CheckBoxPreference currPref) {

		String currKey;
		Boolean prefEnabled = true;
		currKey = currPref.getKey();
		prefEnabled = currKey.equalsIgnoreCase("GesturePadGestureName")
				|| currKey.equalsIgnoreCase("GesturePadTheme") ? false : true;
		prefEnabled = prefs.getBoolean(currKey, prefEnabled);
		currPref.setChecked(prefEnabled);
		if (!prefEnabled && isPadActionKey(currKey)) {
			allPadActionsEnabled = false;
		}
	}

	/**
	 * Walks categories depth first and updates each leaf. A PreferenceScreen is not a
	 * PreferenceCategory, so a nested screen gets its own summary and its children are not
	 * visited.
	 */
	private void applySummaryRecursive(Preference currPref) {
		if (currPref instanceof PreferenceCategory) {
			PreferenceCategory categoryPref = (PreferenceCategory) currPref;
			for (int i = 0; i < categoryPref.getPreferenceCount(); i++) {
				currPref = categoryPref.getPreference(i);
				applySummaryRecursive(currPref);
			}

		} else {
			updateSummary(currPref);
		}
	}

	/**
	 * setChecked persists each changed value, so while the listener is registered it runs once per
	 * changed GPAD key.
	 */
	private void setAllPadActions(boolean isEnabled) {

		CheckboxPrefCategory padActionsCat = (CheckboxPrefCategory) findPreference("PadActions");
		for (int i = 0; i < padActionsCat.getPreferenceCount(); i++) {
			Preference currPref = padActionsCat.getPreference(i);
			// Locale.ENGLISH keeps the upper-casing free of locale rules, so "gpad..." keys match
			// "GPAD" on any device.
			String currKey = currPref.getKey().toUpperCase(Locale.ENGLISH);
			if (currPref instanceof CheckBoxPreference
					&& currKey.startsWith("GPAD")) {
				((CheckBoxPreference) currPref).setChecked(isEnabled);
			}
		}
	}

	/**
	 * Case 0 selects the edge shape, 1 the bottom shape and 2 the corner shape; any other value
	 * keeps the edge shape. The shape is found by name at run time. The thumbnail must come first
	 * because setSpotIcons insets layer 1.
	 */
	private Drawable[] buildSwipeDrawables(int thumbCase) {

		String bkName = "shape_swipe_edge";
		Drawable largeThumb = AppUtils.getDrawableCompat(SettingsActivity.appInstance,
				R.drawable.shape_swipe_thumb);
		switch (thumbCase) {
			case 0 :
				bkName = "shape_swipe_edge";
				break;
			case 1 :
				bkName = "shape_swipe_bottom";
				break;
			case 2 :
				bkName = "shape_swipe_corner";
				break;
		}
		Drawable thumbBk = AppUtils.getDrawableCompat(
				SettingsActivity.appInstance,
				getResources().getIdentifier(bkName, "drawable",
						SettingsActivity.appInstance.getPackageName()));
		Drawable[] layerDrawables = {buildThumbnail(largeThumb, true),
				buildThumbnail(thumbBk, false)};
		return layerDrawables;
	}

	/**
	 * Adds one checkbox per gesture library entry under "PadActions", sorted by part 1 of each
	 * entry.
	 */
	private void populateGestureActions() {

		int i = 0;
		GestureLibrary gLib = AppUtils.loadGestureLibrary(SettingsActivity.appInstance, false);
		int numGestures = gLib.getGestureEntries().size();
		String[] gestures = new String[numGestures];
		String gestureDesc;
		String[] gesturePart;
		Activity curActivity = getActivity();
		CheckboxPrefCategory padActionsCat = (CheckboxPrefCategory) findPreference("PadActions");
		for (String gesture : gLib.getGestureEntries()) {
			gestures[i] = gesture;
			i++;
		}
		for (i = 0; i < numGestures; i++) {
			gesturePart = AppUtils.splitActionData(gestures[i]);
			// Prefixing part 1 and a tab makes the sort order entries by that part, with the full
			// entry breaking ties.
			gestures[i] = gesturePart[1] + "\t" + gestures[i];
		}
		Arrays.sort(gestures);
		// The prefixed string is split again: part 1 forms the "GPAD" key, part 2 the title, and
		// parts 3 to 5 the action summary, with part 4 parsed as an int.
		for (i = 0; i < numGestures; i++) {
			gesturePart = AppUtils.splitActionData(gestures[i]);
			gestureDesc = AppUtils
					.getActionSummary(curActivity,
							Integer.parseInt(gesturePart[4]),
							gesturePart[3], gesturePart[5]);
			CheckBoxPreference newPrefItem = new CheckBoxPreference(
					curActivity);
			newPrefItem.setKey("GPAD" + gesturePart[1]);
			newPrefItem.setTitle(gesturePart[2]);
			// Summary on and off are the same, so the text does not change with the checkbox
			// state.
			newPrefItem.setSummaryOn(gestureDesc);
			newPrefItem.setSummaryOff(gestureDesc);
			padActionsCat.addPreference(newPrefItem);
		}
	}

	/**
	 * Sets the summary by preference type. The type checks are separate ifs, so a preference of
	 * several types gets the later one's summary. Screen-specific rules follow: dependent enabling
	 * on screens 1 and 5, restart notices for the theme switches, and colour names or backup paths
	 * at the end.
	 */
	private void updateSummary(Preference pref) {

		Boolean isChecked;
		// get our pref key
		String key = pref.getKey();
		if (pref instanceof ListPreference) {
			ListPreference listPref = (ListPreference) pref;
			pref.setSummary(listPref.getEntry());
		}
		// set summary for EditTextPreference types
		if (pref instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) pref;
			// The password preference shows a fixed text instead of its stored text.
			if (key.equalsIgnoreCase("editPwd")) {
				pref.setSummary(getString(R.string.prefEditPwd));
			} else {
				pref.setSummary(editTextPref.getText());
			}
		}
		// set summary for MultiSelectListPreference types
		if (pref instanceof MultiSelectListPreference) {
			MultiSelectListPreference multiPref = (MultiSelectListPreference) pref;
			pref.setSummary(TextUtils.join(", ", multiPref.getValues()));
		}
		// set summary for checkbox preference types that use built-in
		// summary descriptions
		if (pref instanceof CheckBoxPreference) {
			CheckBoxPreference checkBoxPref = (CheckBoxPreference) pref;
			isChecked = ((CheckBoxPreference) pref).isChecked();
			if (isChecked) {
				pref.setSummary(checkBoxPref.getSummaryOn());
			} else {
				pref.setSummary(checkBoxPref.getSummaryOff());
			}
			if (SettingsActivity.settingCategory == 1) {
				if (key.equalsIgnoreCase("ShowMessage")) {
					Preference msgContentPref = findPreference("MsgContent");
					msgContentPref.setEnabled(isChecked);
				}
				if (key.equalsIgnoreCase("ScreenTheme")) {
					if (isChecked) {
						pref.setSummary(getString(R.string.prefScreenThemeOn));
					} else {
						pref.setSummary(getString(R.string.prefScreenThemeOff));
					}
					// When the box no longer matches the theme in use, the summary says a restart
					// is needed.
					if (isChecked != GesturesActivity.isScreenTheme().booleanValue()) {
						pref.setSummary(getString(R.string.prefScreenThemeRestart));
					}
				}
				if (key.equalsIgnoreCase("FloatingTheme")) {
					Preference translucentPref = findPreference("Translucent");
					CheckBoxPreference themedFloatingPref = (CheckBoxPreference) findPreference("ThemedFloating");
					// Translucent is disabled only while both FloatingTheme and ThemedFloating are
					// checked; the ThemedFloating branch below applies the same rule from the
					// other side.
					if (themedFloatingPref.isChecked() && isChecked) {
						translucentPref.setEnabled(false);
					} else {
						translucentPref.setEnabled(true);
					}
					if (isChecked) {
						pref.setSummary(getString(R.string.prefFloatingThemeOn));
					} else {
						pref.setSummary(getString(R.string.prefFloatingThemeOff));
					}
					if (isChecked != GesturesActivity.isFloatingTheme().booleanValue()) {
						pref.setSummary(getString(R.string.prefScreenThemeRestart));
					}
				}
				if (key.equalsIgnoreCase("ThemedFloating")) {
					Preference translucentPref = findPreference("Translucent");
					CheckBoxPreference floatingThemePref = (CheckBoxPreference) findPreference("FloatingTheme");
					if (floatingThemePref.isChecked() && isChecked) {
						translucentPref.setEnabled(false);
					} else {
						translucentPref.setEnabled(true);
					}
				}
			}
			if (SettingsActivity.settingCategory == 5) {
				if (key.equalsIgnoreCase("GesturePadShowLabel")) {
					Preference gestureNamePref = findPreference("GesturePadGestureName");
					gestureNamePref.setEnabled(isChecked);
				}
				// On the pad screen every checkbox is then set again from its stored value, with
				// the two keys that default to false.
				restoreCheckboxState(checkBoxPref);
			}
		}
		// set summary for dialog preference types that require a custom
		// summary
		if (pref instanceof DialogPreference) {
			updateDialogSummary(pref);
		}
		// set summary for seekbar preference types
		if (pref instanceof SeekBarPreference) {
			int barValue;
			// Thresholds: 25 or less is low, 26 to 50 medium, above 50 high; for example 40 shows
			// the medium text.
			if (key.equalsIgnoreCase("GestureMatch")) {
				barValue = ((SeekBarPreference) pref).getValue();
				if (barValue <= 25) {
					pref.setSummary(getString(R.string.prefMatchGestureLow));
				} else if (barValue > 25 && barValue <= 50) {
					pref.setSummary(getString(R.string.prefMatchGestureMedium));
				} else {
					pref.setSummary(getString(R.string.prefMatchGestureHigh));
				}
			}
			if (key.equalsIgnoreCase("VibrateOnGesture")) {
				barValue = ((SeekBarPreference) pref).getValue();
				// 0 means no vibration, 1 to 499 shows the value, and 500 or more shows the
				// maximum text.
				if (barValue == 0) {
					pref.setSummary(getString(R.string.prefVibrateGestureNo));
				} else if (barValue > 0 && barValue < 500) {
					pref.setSummary(getString(R.string.prefVibrateGestureVal,
							barValue));
				} else {
					pref.setSummary(getString(R.string.prefVibrateGestureMax));
				}
			}
			if (key.equalsIgnoreCase("GestureStroke")) {
				barValue = ((SeekBarPreference) pref).getValue();
				if (barValue == 0) {
					pref.setSummary(getString(R.string.prefGestureStrokeNo));
				} else {
					pref.setSummary(getString(R.string.prefGestureStrokeVal,
							barValue));
				}
			}
		}
		// set dynamic summaries for certain backup/restore options
		if (SettingsActivity.settingCategory == 6) {
			if (key.equalsIgnoreCase("Backup")) {
				pref.setSummary(getString(R.string.prefBackupGesture,
						"sdcard/ClearView Gestures/Backups"));
			}
			if (key.equalsIgnoreCase("Restore")) {
				pref.setSummary(getString(R.string.prefRestoreGesture,
						"sdcard/ClearView Gestures/Backups"));
			}
			if (key.equalsIgnoreCase("BackupSettings")) {
				pref.setSummary(getString(R.string.prefBackupSettings,
						"sdcard/ClearView Gestures/Backups"));
			}
			if (key.equalsIgnoreCase("RestoreSettings")) {
				pref.setSummary(getString(R.string.prefRestorePrefs,
						"sdcard/ClearView Gestures/Backups"));
			}
		} else {
			if ((SettingsActivity.settingCategory == 1) || (SettingsActivity.settingCategory == 5)) {
				setDefaultSummary(pref);
			}
		}
	}

	private boolean isPadActionKey(String currKey) {
		return currKey.toUpperCase(Locale.ENGLISH).startsWith("GPAD");
	}

	/**
	 * An empty MsgContent summary falls back to the display label; on the swipe spots screen
	 * dialog preferences get their action summary.
	 */
	private void updateDialogSummary(Preference pref) {

		String key = pref.getKey();
		if (SettingsActivity.settingCategory == 1) {
			if (key.equalsIgnoreCase("MsgContent")) {
				String curContent = (String) pref.getSummary();
				if ((curContent == null) || curContent.isEmpty()) {
					pref.setSummary(getString(R.string.display_label));
				}
			}
		} else {
			if (SettingsActivity.settingCategory == 4) {
				updateSwipeSummary(pref);
			}
		}

	}

	/**
	 * Only the four colour keys take part. The stored value, or its default if unset, is pushed
	 * into the ColorPreference and written back, so an unset key is stored with its default.
	 */
	private void persistColorPreference(String currKey) {

		String newColorValue;
		if (currKey.equalsIgnoreCase("DrawColor")
				|| currKey.equalsIgnoreCase("BackgroundColor")
				|| currKey.equalsIgnoreCase("GesturePadLabelColor")
				|| currKey.equalsIgnoreCase("GesturePadBackColor")) {

			newColorValue = prefs.getString(currKey, AppUtils.getDefaultColor(currKey));
			((ColorPreference) findPreference(currKey)).setColor(newColorValue);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(currKey, newColorValue);
			editor.apply();
		}
	}

	/**
	 * Stops at the first unchecked GPAD box; an empty category counts as all checked.
	 */
	private boolean allPadActionsChecked() {

		boolean allChecked;
		allChecked = true;
		CheckboxPrefCategory padActionsCat = (CheckboxPrefCategory) findPreference("PadActions");
		for (int i = 0; i < padActionsCat.getPreferenceCount(); i++) {
			Preference currPref = padActionsCat.getPreference(i);
			String currKey = currPref.getKey().toUpperCase(Locale.ENGLISH);
			if (currPref instanceof CheckBoxPreference
					&& currKey.startsWith("GPAD")) {
				if (!((CheckBoxPreference) currPref).isChecked()) {
					allChecked = false;
					break;
				}
			}
		}
		return allChecked;
	}

	/**
	 * Sets the switch from isGesturesEnabled instead of the stored value. It runs in onCreate,
	 * before onResume registers the listener, so this write does not start or stop the service.
	 */
	private void syncSwipeSpotsSwitch() {
		SwitchPreference enableSwitch;
		enableSwitch = (SwitchPreference) findPreference("EnableSwipeSpots");
		enableSwitch.setChecked(((ClearViewGestures) SettingsActivity.appInstance)
				.isGesturesEnabled());
	}

	/**
	 * Only keys with a default colour get a summary; for others the existing summary stays.
	 */
	private void setDefaultSummary(Preference pref) {

		String colorValue;
		String curColor;
		String prefKey = pref.getKey();
		String colorCode = AppUtils.getDefaultColor(prefKey);
		if (colorCode != null) {
			curColor = prefs.getString(prefKey, colorCode);
			colorValue = colorNameFor(curColor);
		} else {
			colorValue = null;
		}
		if (colorValue != null) {
			pref.setSummary(colorValue);
		}
	}

	/**
	 * Checked only when preview is enabled and BootService reports the launcher shown. Like the
	 * swipe switch, it is set in onCreate before the listener is registered.
	 */
	private void syncFloatingLaunchSwitch() {

		boolean isRunning = false;
		boolean isEnabled = false;
		SwitchPreference launchSwitch = (SwitchPreference) findPreference("FloatingLaunchIcon");
		if (((ClearViewGestures) SettingsActivity.appInstance).isPreviewEnabled()) {
			isRunning = true;
		} else {
			isRunning = false;
		}
		if (isRunning) {
			isEnabled = BootService.getInstance().isLauncherShown();
		} else {
			isEnabled = false;
		}
		launchSwitch.setChecked(isEnabled);
	}

	/**
	 * Builds a spot's summary from its toggle and its "Action" key. Toggles default to false
	 * except LeftLower, which defaults to true. For example, LeftUpper on with no LeftUpperAction
	 * reads "DEFAULT" and shows the default summary with "gesture drawer".
	 */
	private void updateSwipeSummary(Preference pref) {

		String actionSummary;
		String preferenceValue;
		String key = pref.getKey();
		Boolean isChecked = prefs.getBoolean(key, false);
		if (key.equalsIgnoreCase("LeftLower")) {
			isChecked = prefs.getBoolean("LeftLower", true);
		}
		if (isChecked) {
			preferenceValue = prefs.getString(key + "Action", "DEFAULT");
			// contains, not equals, so any stored action that includes DEFAULT or GESTURESPAD
			// takes these branches.
			if (preferenceValue.contains("DEFAULT")) {
				preferenceValue = "Gesture Drawer";
				actionSummary = getString(
						R.string.prefSwipeSummaryDefault, preferenceValue
								.toLowerCase(Locale.ENGLISH));
			} else if (preferenceValue.contains("GESTURESPAD")) {
				preferenceValue = "Gestures Pad";
				actionSummary = getString(
						R.string.prefSwipeSummaryDefault, preferenceValue
								.toLowerCase(Locale.ENGLISH));
			} else {
				preferenceValue = AppUtils
						.getGestureName(SettingsActivity.appInstance, preferenceValue);
				// A gesture name that cannot be found gives the invalid-action summary.
				if (preferenceValue == null) {
					actionSummary = getString(R.string.prefSwipeSummaryInvalid);
				} else {
					actionSummary = getString(
							R.string.prefSwipeSummaryEnable,
							preferenceValue);
				}
			}
		} else {
			actionSummary = getString(R.string.prefSwipeSummaryDisable);
		}
		pref.setSummary(actionSummary);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The static category is overwritten by every fragment created, so the last one created
		// wins; getArguments must not be null.
		SettingsActivity.settingCategory = getArguments().getInt("setting", 0);
		switch (SettingsActivity.settingCategory) {
			case 1 :
				addPreferencesFromResource(R.xml.pref_general);
				// The theme spinner gets its adapter here because a plain preference XML cannot
				// set one.
				SpinnerPreference themePref = (SpinnerPreference) findPreference("AppTheme");
				themePref.setAdapter(new ThemeSpinnerAdapter(SettingsActivity.appInstance));
				break;
			case 2 :
				addPreferencesFromResource(R.xml.pref_gestures);
				break;
			case 3 :
				addPreferencesFromResource(R.xml.pref_overlay);
				String[] closeAreas = getResources().getStringArray(
						R.array.closePositions);
				SpinnerPreference closePref = (SpinnerPreference) findPreference("FloatingLaunchClosePosition");
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(
						SettingsActivity.appInstance, R.layout.spinner_current_item,
						closeAreas);
				adapter.setDropDownViewResource(R.layout.spinner_item_pref);
				closePref.setAdapter(adapter);
				closePref.setTextColor(Color.BLACK);
				// The close-position spinner stays enabled only when the manufacturer string
				// equals "Samsung" in any letter case.
				if (!Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
					closePref.setEnabled(false);
				}
				syncFloatingLaunchSwitch();
				break;
			case 4 :
				addPreferencesFromResource(R.xml.pref_swipe_spots);
				syncSwipeSpotsSwitch();
				setSpotIcons();
				break;
			case 5 :
				addPreferencesFromResource(R.xml.pref_gesture_pad);
				populateGestureActions();
				break;
			case 6 :
				addPreferencesFromResource(R.xml.pref_backup);
				Preference backupPref = findPreference("Backup");
				backupPref
						.setOnPreferenceClickListener(new BackupPreferenceListener(
								this));
				Preference backupSettings = findPreference("BackupSettings");
				backupSettings
						.setOnPreferenceClickListener(new BackupSettingsPreferenceListener(
								this));
				Preference restorePref = findPreference("Restore");
				restorePref
						.setOnPreferenceClickListener(new RestorePreferenceListener(
								this));
				Preference restoreSettings = findPreference("RestoreSettings");
				restoreSettings
						.setOnPreferenceClickListener(new RestoreSettingsPreferenceListener(
								this));
				break;
			default :
				AppUtils.showToast(getActivity(), "No preference screen defined", true);
				break;
		}
		// Only top-level items are looped over here; applySummaryRecursive descends into
		// categories.
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++)
			applySummaryRecursive(getPreferenceScreen().getPreference(i));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Stops listening while paused, and turns off the swipe spots preview only if it was left on.
	 */
	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
		if (SettingsActivity.swipeSpotsPending) {
			SettingsActivity.applySwipeSpotsState(false);
		}
	}

	/**
	 * Listening starts only once the screen is resumed. applySwipeSpotsState acts only on the
	 * swipe spots screen.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		SettingsActivity.applySwipeSpotsState(true);
	}

	/**
	 * Applies one changed key. It refreshes the summary of the matching preference, then runs the
	 * side effects for the current screen. Each cast below assumes the named key belongs to a
	 * preference of that type on the screen now shown.
	 */
	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sPrefs, String key) {

		Boolean isChecked;
		int barValue;
		if (SettingsActivity.isRestoring) {
			return;
		}
		GesturesActivity.markSettingsChanged();
		if (SettingsActivity.settingCategory == 4) {
			// A spot's action key updates the spot's own preference, for example "LeftUpperAction"
			// becomes "LeftUpper".
			if (key.endsWith("Action")) {
				key = key.replace("Action", "");
			}
		}
		// Keys with no preference on this screen, such as "DrawColor" on another screen, skip the
		// summary update.
		Preference pref = findPreference(key);
		if (pref != null) {
			updateSummary(pref);
		}
		if (SettingsActivity.settingCategory == 2) {
			if (key.equalsIgnoreCase("VibrateOnGesture")) {
				barValue = ((SeekBarPreference) pref).getValue();
				// A positive vibration value gives a sample vibration of that length; 0 gives
				// none.
				if (barValue > 0) {
					AppUtils.vibrate(SettingsActivity.appInstance, barValue);
				}
			}
			if (key.equalsIgnoreCase("ThemedToasts")) {
				isChecked = ((CheckBoxPreference) pref).isChecked();
				AppUtils.setCustomToasts(isChecked);
			}
		}
		if (SettingsActivity.settingCategory == 1) {
			if (key.equalsIgnoreCase("ShowNotification")) {
				Boolean showIcon = ((CheckBoxPreference) pref)
						.isChecked();
				if (showIcon) {
					((ClearViewGestures) SettingsActivity.appInstance).showNotification();
				} else {
					((ClearViewGestures) SettingsActivity.appInstance).hideNotification();
				}
			}
			// Because the primary theme color can change we need to update
			// the draw color
			if (key.equalsIgnoreCase("AppTheme")) {
				// A theme change stores the new theme's primary colour as DrawColor, formatted
				// like onColorPicked; for example 0xFF2196F3 gives "#2196F3".
				SpinnerPreference themeSpinner = (SpinnerPreference) pref;
				int themePos = themeSpinner.getValue();
				((ClearViewGestures) SettingsActivity.appInstance).setAppTheme(AppUtils
						.getThemeColorPrefix(SettingsActivity.appInstance, themePos));
				// update draw color with the new theme's primary color
				String newColorValue = String.format("#%06X", (0xFFFFFF & getResources()
						.getColor(AppUtils.getColorResId(SettingsActivity.appInstance,
								ClearViewGestures.getAppTheme() + "Primary"))));
				Preference drawPref = findPreference("DrawColor");
				if (drawPref != null) {
					((ColorPreference) drawPref).setColor(newColorValue);
				}
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("DrawColor", newColorValue);
				editor.apply();
			}
			persistColorPreference(key);
		}
		if (SettingsActivity.settingCategory == 3) {
			Boolean serviceActive = false;
			if (((ClearViewGestures) SettingsActivity.appInstance).isPreviewEnabled()) {
				serviceActive = true;
			}
			if (key.equalsIgnoreCase("FloatingLaunchIcon")) {
				SwitchPreference iconPref = (SwitchPreference) pref;
				Boolean iconEnabled = iconPref.isChecked();
				try {
					if (iconEnabled) {
						if (!serviceActive) {
							SettingsActivity.appInstance.startService(new Intent(
									SettingsActivity.appInstance, BootService.class));
						} else {
							BootService.getInstance().updateLauncherVisibility(true);
						}
					} else {
						if (serviceActive) {
							BootService.getInstance().updateLauncherVisibility(false);
						}
					}
				} catch (Exception err) {
					AppUtils.logException(SettingsActivity.appInstance, err);
				}
			}
			// Any FloatingLaunch key, compared without case, makes a running BootService reload
			// its preferences; FloatingLaunchIcon matches too.
			if (serviceActive) {
				if (key.toUpperCase(Locale.ENGLISH).startsWith(
						"FloatingLaunch".toUpperCase(Locale.ENGLISH))) {
					BootService.getInstance().loadPreferences();
				}
				if (key.equalsIgnoreCase("FloatingLaunchTranslucent")) {
					isChecked = ((CheckBoxPreference) pref).isChecked();
					if (isChecked) {
						BootService.getInstance().setFadeActive(true);
					} else if (BootService.getInstance().isLauncherShown()) {
						// Turning translucency off restores full opacity (100). A hidden icon has
						// no view to set it on.
						BootService.getInstance().setLauncherOpacity(100);
					}
				}
				if (key.equalsIgnoreCase("FloatingLaunchOpacity")
						&& BootService.getInstance().isLauncherShown()) {
					BootService.getInstance().setLauncherOpacity(
							((SeekBarPreference) pref).getValue());
				}
			}
		}
		if (SettingsActivity.settingCategory == 4) {
			if (key.equalsIgnoreCase("EnableSwipeSpots")) {
				SwitchPreference enableSwitch = (SwitchPreference) pref;
				Boolean isRunning = ((ClearViewGestures) SettingsActivity.appInstance)
						.isGesturesEnabled();
				try {
					if (enableSwitch.isChecked()) {
						if (!isRunning) {
							// Marked stale before the start so the new service recolours its
							// spots.
							SwipeSpotsService.markSpotColorsStale();
							SettingsActivity.appInstance.startService(new Intent(
									SettingsActivity.appInstance, SwipeSpotsService.class));
						}
					} else {
						if (isRunning) {
							SettingsActivity.appInstance.stopService(new Intent(
									SettingsActivity.appInstance, SwipeSpotsService.class));
						}
					}
				} catch (Exception err) {
					AppUtils.logException(SettingsActivity.appInstance, err);
				}
			} else {
				if (key.equalsIgnoreCase("SwipeSpotsActiveFS")) {
					CheckBoxPreference activeFSPref = (CheckBoxPreference) pref;
					if (((ClearViewGestures) SettingsActivity.appInstance)
							.isGesturesEnabled()) {
						SwipeSpotsService.getInstance().toggleOverlay(
								!activeFSPref.isChecked());
					}
				} else {
					if (key.equalsIgnoreCase("SwipeSpotsWidth")) {
						if (((ClearViewGestures) SettingsActivity.appInstance)
								.isGesturesEnabled()) {
							SwipeSpotsService.getInstance().layoutSpots(
									((SeekBarPreference) pref).getValue());
						}
					} else {
						if (key.equalsIgnoreCase("SwipeSpotsToasts")) {
							CheckBoxPreference toastPref = (CheckBoxPreference) pref;
							if (((ClearViewGestures) SettingsActivity.appInstance)
									.isGesturesEnabled()) {
								SwipeSpotsService.getInstance().setShowToasts(
										toastPref.isChecked());
							}
						} else {
							if (key.equalsIgnoreCase("SwipeSpotsVibrate")) {
								CheckBoxPreference enableVibrate = (CheckBoxPreference) pref;
								if (((ClearViewGestures) SettingsActivity.appInstance)
										.isGesturesEnabled()) {
									SwipeSpotsService.getInstance().setVibrateEnabled(
											enableVibrate.isChecked());
								}
							} else {
								// Other keys on this screen, such as spot toggles and action keys
								// with "Action" removed, rebuild the spot views and recolour them.
								if (((ClearViewGestures) SettingsActivity.appInstance)
										.isGesturesEnabled()) {
									SwipeSpotsService.getInstance().refreshSpotViews();
									SwipeSpotsService.getInstance().applySpotColors(true);
								}
							}
						}
					}
				}
			}
		}
		if (SettingsActivity.settingCategory == 5) {
			if (key.equalsIgnoreCase("GesturePadGridView")) {
				isChecked = ((CheckBoxPreference) pref).isChecked();
				// Turning the grid view off forces labels on; that setChecked persists, so the
				// listener runs again for GesturePadShowLabel.
				if (!isChecked) {
					Preference showLabelPref = findPreference("GesturePadShowLabel");
					((CheckBoxPreference) showLabelPref).setChecked(true);
				}
			} else {
				// The category's own checkbox sets every GPAD child to its state.
				if (key.equalsIgnoreCase("PadActions")) {
					boolean isEnabled = ((CheckboxPrefCategory) pref).isChecked();
					setAllPadActions(isEnabled);
				} else {
					if (key.startsWith("GPAD")) {
						CheckboxPrefCategory padActionsCat = (CheckboxPrefCategory) findPreference("PadActions");
						// isRestoring wraps the category update so its write does not reach the
						// PadActions branch. Otherwise, unchecking one gesture would uncheck the
						// category and then every other gesture. The category is checked again
						// only when all GPAD boxes are checked.
						SettingsActivity.isRestoring = true;
						isChecked = ((CheckBoxPreference) pref).isChecked();
						if (!isChecked) {
							padActionsCat.setChecked(isChecked);
						} else {
							padActionsCat
									.setChecked(allPadActionsChecked());
						}
						SettingsActivity.isRestoring = false;
					}
				}
			}
			persistColorPreference(key);
		}

	}

}

}
