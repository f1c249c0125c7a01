/*
 * Shows the gestures stored in a gesture library as a one- or two-column grid, and lets the user
 * create, edit, rename and delete single gestures or delete the whole gesture file. Edits go to
 * the library and are saved at once, then the list is reloaded through an AsyncTask or patched in
 * the adapter. Dialogs report back through the listener callbacks, and the static
 * pendingDialogTag, selectedGesture and renamingGesture fields decide which action a confirmation
 * applies to. Any change marks the gestures dirty, so onStop can copy the gesture file to the
 * auto-backup file. Across recreation, only the ID of the gesture being renamed is saved and
 * looked up again.
 */
package com.ellera.clearview.gestures;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;

public class GestureBuilder extends Activity implements DialogConfirmListener, DialogOptionListener {

    static final Context appContext = ClearViewGestures.getAppContext();
    /**
     * Tag of the confirmation dialog now on screen. onDialogPositive reads it and clears it before
     * acting, so one confirmation runs at most one action. A null value makes a positive click do
     * nothing.
     */
    private static String pendingDialogTag;
    final Handler handler = new Handler();
    /**
     * Passed to the adapter's sort after a delete so the remaining items keep their order.
     */
    final Comparator comparator = new GestureNameComparator(this);
    private final View.OnTouchListener touchListener = new ScrollDirectionTouchListener(this);
    GestureAdapter gestureAdapter;
    GridView gridView;
    static GestureLibrary gestureLibrary;
    ImageButton addButton;
    TextView emptyMessage;
    /**
     * Gesture chosen from the long-click option list. onOptionChosen and the delete confirmation
     * act on it, and onDismiss clears it.
     */
    static GestureItem selectedGesture;
    Runnable pendingAction;
    int scrollDirection = 0;
    /**
     * Set to false before each library change or layout rebuild.
     */
    boolean suppressReload = false;
    private boolean wobbleStarted = false;
    boolean gridMode = false;
    boolean landscape = false;
    boolean scrollIdle = false;
    boolean scrolling = false;
    boolean focusHandled = false;
    static EditText renameEditText;
    private Dialog dialog;
    String[] gestureParts;
    /**
     * Gesture whose name the rename dialog will change. It is static and its ID is saved with the
     * instance state, so a pending rename survives the activity being recreated.
     */
    static GestureItem renamingGesture;
    /**
     * Most recent load task, kept so it can be cancelled before a new load starts and when the
     * activity is destroyed.
     */
    private GestureLoadTask loadTask;

    /**
     * Rename the current gesture and resave the gesture library.
     *
     * @param newName The new name.
     */

    void renameGesture(String newName) {
        // An empty or null name skips the rename, but renamingGesture is still cleared below.
        if (!TextUtils.isEmpty(newName)) {
            GestureItem oldItem = renamingGesture;

            int count = gestureAdapter.getCount();

            for (int i = 0; i < count; i++) {
                GestureItem currentItem = (GestureItem) gestureAdapter.getItem(i);

                // Items are matched by gesture ID, not by position, so the search still works
                // after the list has been reloaded or resorted.
                if (currentItem.gesture.getID() == oldItem.gesture.getID()) {
                    Iterator<Gesture> gestures = gestureLibrary.getGestures(currentItem.entryName).iterator();
                    // The array is sized to the entry's gesture count, so it holds every example.
                    // For an entry with 3 gestures, saveCount ends at 3 and all 3 are added again
                    // under the new name.
                    Gesture[] saved = new Gesture[gestureLibrary.getGestures(currentItem.entryName).size()];

                    // Save existing gestures, however many the entry holds.

                    int saveCount = 0;

                    while (gestures.hasNext()) {
                        saved[saveCount] = gestures.next();
                        saveCount++;
                    }

                    // The gestures are copied out first because, once the entry is removed, they
                    // can no longer be looked up by the old name.
                    gestureLibrary.removeEntry(currentItem.entryName);

                    // The adapter item takes the new name now, so it matches the library until the
                    // reload replaces the list.
                    currentItem.entryName = newName;

                    // Restore existing gestures.

                    for (int j = 0; j < saveCount; j++) {
                        gestureLibrary.addGesture(newName, saved[j]);
                    }

                    AppUtils.setGesturesDirty(true);
                    suppressReload = false;
                    // The library is written back before loadGestures, so the reload sees the
                    // renamed entry.
                    gestureLibrary.save();
                    loadGestures();
                    AppUtils.showToast(appContext, getString(R.string.gestures_rename_success), false);
                    // Only the first matching item is renamed.
                    break;
                }
            }
        }

        renamingGesture = null;
    }

    /**
     * Display the rename gesture dialog.
     *
     */

    private void showRenameDialog(GestureItem gestureItem) {
        // The rename dialog gets no argument. renameGesture later finds the target through the
        // static renamingGesture field.
        DialogFragment dialog = RenameGestureDialog.newInstance();
        String tag = "dlgRenameGesture";
        dialog.show(getFragmentManager(), tag);
        renamingGesture = gestureItem;
    }

    /**
     * Delete a single gesture and all its associated examples.
     *
     * @param gesture The gesture item to delete.
     */

    private void deleteGesture(GestureItem gesture) {
        gestureLibrary.removeEntry(gesture.entryName);

        // The library is saved before the adapter is updated, so the file and the list agree even
        // if the UI steps are interrupted.
        gestureLibrary.save();

        final GestureAdapter adapter = gestureAdapter;
        // Change notification is off while the item is removed and the list resorted. One
        // notifyDataSetChanged call at the end then refreshes the grid.
        adapter.setNotifyOnChange(false);
        suppressReload = false;
        adapter.remove(gesture);
        adapter.sort(comparator);
        updateEmptyMessage();
        adapter.notifyDataSetChanged();

        AppUtils.setGesturesDirty(true);
        AppUtils.showToast(appContext, getString(R.string.gestures_delete_success), false);
        // The gesture's stored preference, keyed by its prefix, is cleared once the gesture itself
        // is gone.
        AppUtils.clearGesturePreference(appContext, gesture.prefix);
    }

    /**
     * Start loading the gestures, cancelling any load that is still running.
     */

    private void loadGestures() {
        // A new task starts when none exists, when the last one has finished, or when cancelling
        // the running one succeeds. If cancel returns false, no second task is started.
        boolean startTask = true;

        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                startTask = loadTask.cancel(true);
            }
        }

        if (startTask) {
            loadTask = (GestureLoadTask) new GestureLoadTask(this).execute();
        }
    }

    /**
     * Update the 'No gestures' label appropriately depending on whether there
     * are any.
     */

    final void updateEmptyMessage() {
        // An empty adapter shows the label. With one or more items the label is hidden, so it
        // takes no space.
        if (gestureAdapter.getCount() == 0) {
            emptyMessage.setVisibility(View.VISIBLE);
            emptyMessage.setText(R.string.gestures_empty);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
    }

    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared after dismissing, so a second call does nothing.
            dialog = null;
        }
    }

    /**
     * Add horizontal spacing between the columns when the grid is shown.
     */

    private void updateGridSpacing() {
        // Spacing is only set in two-column mode. Switching back to one column leaves the last
        // spacing in place, which has no effect with a single column.
        if (gridMode) {
            int space = (int) getResources().getDimension(R.dimen.gridHorizontalSpace);
            gridView.setHorizontalSpacing(space);
        }
    }

    /**
     * Handle positive dialog button.  Process the confirmation of a task.
     */

    @Override
    public void onDialogPositive() {
        // The literal tags must match the ones set where each confirmation is shown:
        // onOptionChosen for one gesture, onOptionsItemSelected for all.
        if ("dlgConfirmDelete".equals(pendingDialogTag)) {
            pendingDialogTag = null;

            // If the selection was already cleared by onDismiss, the confirmation deletes nothing.
            if (selectedGesture != null) {
                deleteGesture(selectedGesture);
            }
        } else if ("dlgConfirmDeleteAll".equals(pendingDialogTag)) {
            pendingDialogTag = null;

            final File gestureFile = AppUtils.getGestureFile(appContext);

            // A missing gesture file shows the failure toast. If the file exists but delete
            // returns false, nothing changes and no toast is shown.
            if (gestureFile.exists()) {
                try {
                    if (gestureFile.delete()) {
                        // The list is cleared only after the file is really gone, and the gesture
                        // file state is reset and flagged for reload so later code does not use
                        // the deleted library.
                        gestureAdapter.clear();
                        updateEmptyMessage();
                        AppUtils.resetGestureFile();
                        AppUtils.setNeedsReload(true);
                        AppUtils.showToast(appContext, getString(R.string.gestures_deleteAll_success), false);
                    }
                } catch (Exception ex) {
                    AppUtils.logException(appContext, ex);
                }
            } else {
                AppUtils.showToast(appContext, getString(R.string.gestures_deleteAll_failure), false);
            }
        }
    }

    /**
     * Handle a selection being made from the popup list dialog.
     *
     * @param position The index of the item selected.
     */

    @Override
    public void onOptionChosen(int position) {
        // The positions follow the order of the option list: 0 create, 1 edit, 2 rename, 3 delete.
        // Any other position is ignored.
        switch (position) {
            case 0:
                if (selectedGesture != null) {
                    // Opens the creation screen for a new gesture, but only while a gesture is
                    // selected.
                    startCreateGesture();
                }
                break;
            case 1:
                if (selectedGesture != null) {
                    // A null view makes editGesture use selectedGesture instead of a tapped grid
                    // cell.
                    editGesture(null);
                }
                break;
            case 2:
                if (selectedGesture != null) {
                    showRenameDialog(selectedGesture);
                }
                break;
            case 3:
                if (selectedGesture != null) {
                    // Tell user if it'll cause other actions to be disabled.
                    int msgID = (AppUtils.isActionEnabled(appContext, selectedGesture.prefix)) ?
                            R.string.editDeleteDlgMsgSS : R.string.editDeleteDlgMessage;
                    // The tag is stored before the dialog is shown so that onDialogPositive can tell this
                    // delete apart from delete-all. It also serves as the fragment tag.
                    pendingDialogTag = "dlgConfirmDelete";
                    // The message warns the user when the gesture's action is enabled, since
                    // deleting it will disable other actions.
                    DialogFragment dialog = ConfirmDialogFragment.newInstance(R.string.editDeleteDlgTitle, msgID, R.string.dlgDeletePositive, R.string.dlgDeleteNegative);
                    dialog.show(getFragmentManager(), pendingDialogTag);
               }
        }
    }

    @Override
    public void onDialogNegative() {
        // Clearing the tag means a later positive callback without a new dialog does nothing.
        pendingDialogTag = null;
    }

    @Override
    public void onDismiss() {
        // Called when the option dialog goes away, so any later action needs a new long click.
        selectedGesture = null;
    }

    public void startCreateGesture() {
        final Intent intent = new Intent(this, GestureCreate.class);
        // Request code 1 is the code onActivityResult checks to reload the list after a save.
        startActivityForResult(intent, 1);
    }

    public void editGesture(View view) {
        GestureItem item;

        if (view != null) {
            // A grid cell holds its GestureItem as the tag of its txtGesture child view.
            View gestureView = view.findViewById(R.id.txtGesture);
            item = (GestureItem) gestureView.getTag();
        } else {
            item = selectedGesture;
        }

        final Intent intent = new Intent(this, GestureCreate.class);
        intent.putExtra("Gesture", item.gesture);
        intent.putExtra("GestureID", item.prefix);
        intent.putExtra("GestureName", item.entryName);
        intent.putExtra("GestureLabel", item.name);
        // actionCode is stored as text and must parse as an integer here, or the edit screen is
        // not opened.
        intent.putExtra("GestureAction", Integer.parseInt(item.actionCode));
        intent.putExtra("GestureIntent", item.actionArg);
        intent.putExtra("GestureActionLabel", item.actionLabel);
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK with request code 1 reloads. A cancelled create or edit leaves the list
        // as it was.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case 1:
                        suppressReload = false;
                        loadGestures();
                }
                break;
        }
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Animation fadeOut = AnimationUtils.loadAnimation(this, R.anim.fade_out);

        try {
            // Action bar and status bar styling runs before super.onCreate. It is wrapped so a
            // failure here is only logged and the activity still starts.
            final ActionBar actionBar = getActionBar();

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setBackgroundDrawable(new ColorDrawable(AppUtils.getThemeColor(appContext, "Primary")));
            }

            // Status bar coloring needs Lollipop or later. The flags let the window draw the bar
            // background and remove translucency so the color shows.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(AppUtils.getThemeColor(appContext, "PrimaryDark"));
            }
        } catch (Exception ex) {
            AppUtils.logException(appContext, ex);
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.gestures_list);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        final Resources resources = getResources();

        // Restore the view style saved for the current orientation.

        switch (resources.getConfiguration().orientation) {
            case Configuration.ORIENTATION_LANDSCAPE:
                landscape = true;
                // gridMode true means two columns. Landscape defaults to two columns and portrait
                // to one.
                gridMode = sharedPreferences.getBoolean("LandGridView", true);
                break;
            default:
                gridMode = sharedPreferences.getBoolean("PortGridView", false);
        }

        // For example, landscape with no saved value gives gridMode true and 2 columns, while
        // portrait with no saved value gives 1 column.
        int columnCount = (gridMode) ? 2 : 1;

        addButton = (ImageButton) findViewById(R.id.addGestures);
        gestureAdapter = new GestureAdapter(this, this);
        gridView = (GridView) findViewById(R.id.gridView);
        updateGridSpacing();
        gridView.setAdapter(gestureAdapter);
        gridView.setNumColumns(columnCount);
        // The library and the adapter are set before loadGestures starts the first load.
        gestureLibrary = AppUtils.loadGestureLibrary(appContext, false);
        emptyMessage = (TextView) findViewById(R.id.msg);

        loadGestures();

        // Handle a single click to edit the selected gesture.

        gridView.setOnItemClickListener(new GestureItemClickListener(this, fadeOut));

        // Handle a long click to show the available actions.

        gridView.setOnItemLongClickListener(new GestureItemLongClickListener(this));

        final Animation pushUpIn = AnimationUtils.loadAnimation(this, R.anim.push_up_in_floating);
        final Animation pushDownOut = AnimationUtils.loadAnimation(this, R.anim.push_down_out_floating);

        // setFillAfter keeps the button in its end position after the push-down animation, so it
        // stays hidden until the push-up animation runs.
        pushDownOut.setFillAfter(true);
        pushDownOut.setAnimationListener(new AnimationEndListener(this, pushUpIn));

        gridView.setOnTouchListener(touchListener);

        gridView.setOnScrollListener(new GestureScrollListener(this, pushDownOut, pushUpIn));

        if (getResources().getBoolean(R.bool.isTablet)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
            int margin = (int) getResources().getDimension(R.dimen.floatingButtonTabletMargin);
            // On tablets the right and bottom margins get the same tablet value.
            params.rightMargin = params.bottomMargin = margin;
            addButton.setLayoutParams(params);
        }

        // Create a selector with ovals and two different states of color.
        final StateListDrawable bg = new StateListDrawable();

        // Oval backgrounds for the normal and pressed states.

        final ShapeDrawable buttonUp = new ShapeDrawable(new OvalShape());
        final ShapeDrawable buttonDown = new ShapeDrawable(new OvalShape());

        buttonUp.getPaint().setColor(AppUtils.getThemeColor(appContext, "FloatingAction"));
        buttonDown.getPaint().setColor(AppUtils.getThemeColor(appContext, "Primary"));

        // On Lollipop and later the button uses plain ovals and elevation for its shadow. Earlier
        // versions put the oval on top of the button's existing background instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) addButton.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.floatingButtonHeight);
            params.width = (int) getResources().getDimension(R.dimen.floatingButtonWidth);
            bg.addState(new int[] {android.R.attr.state_pressed}, buttonDown);
            // An empty state set matches any state, and StateListDrawable picks the first match.
            // So the pressed state must be added first, or the pressed color would never show.
            bg.addState(new int[]{}, buttonUp);
            addButton.setLayoutParams(params);
            addButton.setElevation(getResources().getDimension(R.dimen.floatingButtonElevation));
        } else {
            final LayerDrawable buttonUpLayers = new LayerDrawable(new Drawable[]{addButton.getBackground(), buttonUp});
            final LayerDrawable buttonDownLayers = new LayerDrawable(new Drawable[]{addButton.getBackground(), buttonDown});

            bg.addState(new int[]{android.R.attr.state_pressed}, buttonDownLayers);
            bg.addState(new int[]{}, buttonUpLayers);
        }

        addButton.setBackground(bg);

        // Animate the FloatingActionButton so user knows it can be clicked.
        
        final Animation animation = AnimationUtils.loadAnimation(this, R.anim.wobble);
        final int animateDelay = getResources().getInteger(R.integer.floatingAnimateTime);
        addButton.setAnimation(animation);
        // The listener gets the same wobble animation and delay, so a click can play the animation
        // before it acts.
        addButton.setOnClickListener(new DelayedClickAnimationListener(this, animation, animateDelay));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gesture_activity, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // An unfinished load is cancelled so it does not run against a destroyed activity.
        if (loadTask != null) {
            if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }

        dismissDialog();
        // A null token removes every pending callback, including the delayed wobble start.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mViewOption:
                // This toggles the layout. One column becomes two with gridMode true, and two
                // columns become one with gridMode false.
                gridMode = false;
                int columnCount = 2;

                // The current column count decides the new mode. For example, 1 column gives
                // gridMode true, 2 columns and grid spacing, and 2 columns gives 1 column with
                // gridMode false.
                if (gridView.getNumColumns() == 1) {
                    gridMode = true;
                    updateGridSpacing();
                } else {
                    columnCount = 1;
                }

                suppressReload = false;
                // Setting the adapter again makes the grid rebuild its cells for the new layout.
                gridView.setAdapter(gestureAdapter);
                gridView.setNumColumns(columnCount);
                // Makes onPrepareOptionsMenu run again, so the toggle's title and icon match the
                // new mode.
                invalidateOptionsMenu();
                final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext);
                SharedPreferences.Editor editor = sharedPreferences.edit();

                // The choice is saved only for the current orientation, which is the key onCreate
                // reads back.
                if (landscape) {
                    editor.putBoolean("LandGridView", gridMode);
                } else {
                    editor.putBoolean("PortGridView", gridMode);
                }

                editor.apply();
                break;
            case R.id.mAddGesture:
                startCreateGesture();
                break;
            case R.id.mRefresh:
                loadGestures();
                break;
            case R.id.action_gestures_deleteAll:
                // The tag is set before the dialog is shown so onDialogPositive treats the
                // confirmation as delete-all.
                pendingDialogTag = "dlgConfirmDeleteAll";
                DialogFragment dialog = ConfirmDialogFragment.newInstance(R.string.editDeleteAllDlgTitle, R.string.editDeleteAllDlgMessage, R.string.dlgDeletePositive, R.string.dlgDeleteNegative);
                dialog.show(getFragmentManager(), pendingDialogTag);
                break;
            case R.id.action_gestures_help:
                final Intent intent = new Intent(this, HelpActivity.class);
                // The value 2 is passed to HelpActivity under the "HELP" key.
                intent.putExtra("HELP", 2);
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem menuItem = menu.findItem(R.id.mViewOption);
        String title;
        int icon;

        // Update viewtype and resource id.

        if (gridMode) {
            title = "List View";
            icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_action_view_list_white : R.drawable.ic_action_view_list;
        } else {
            title = "Grid View";
            icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_action_view_grid_white : R.drawable.ic_action_view_grid;
        }

        menuItem.setTitle(title);
        menuItem.setIcon(icon);

        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 means no rename was pending when the state was saved.
        long entryID = savedInstanceState.getLong("gestures.info_id", -1);

        if (entryID != -1) {
            // Every entry and every gesture is searched for the saved ID. If none matches,
            // renamingGesture is left as it was.
            Iterator<String> entries = gestureLibrary.getGestureEntries().iterator();

            while (entries.hasNext()) {
                String name = entries.next();
                Iterator<Gesture> gestures = gestureLibrary.getGestures(name).iterator();

                while (gestures.hasNext()) {
                    Gesture gesture = gestures.next();

                    if (gesture.getID() == entryID) {
                        renamingGesture = new GestureItem();
                        // The entry name is split into at least five parts, in this order: prefix,
                        // name, action label, action code and action argument. Part 3 must parse as
                        // an integer.
                        gestureParts = AppUtils.splitActionData(name);
                        renamingGesture.prefix = gestureParts[0];
                        renamingGesture.name = gestureParts[1];
                        renamingGesture.actionLabel = gestureParts[2];
                        renamingGesture.actionCode = gestureParts[3];
                        renamingGesture.actionArg = gestureParts[4];
                        // The action summary is built from the action code, label and argument.
                        renamingGesture.actionText = AppUtils.getActionSummary(appContext, Integer.parseInt(gestureParts[3]), gestureParts[2], gestureParts[4]);
                        renamingGesture.entryName = name;
                        renamingGesture.gesture = gesture;
                        // The search stops at the first gesture with the saved ID.
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (renamingGesture != null) {
            // Only the gesture ID is saved. onRestoreInstanceState rebuilds the rest from the
            // library entry.
            outState.putLong("gestures.info_id", renamingGesture.gesture.getID());
        }
    }

    /**
     * If any changes have been made to the gestures and auto backup is on,
     * copy the gestures file to the backup file.
     */

    @Override
    protected void onStop() {
        super.onStop();

        if (AppUtils.isGesturesDirty()) {
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

            // Auto backup is on by default when the preference has never been set.
            if (sharedPreferences.getBoolean("AutoBackup", true)) {
                try {
                    final File gestureFile = AppUtils.getGestureFile(appContext);
                    final File backupFile = AppUtils.autoBackupFile;
                    boolean result = AppUtils.copyFile(appContext, gestureFile, backupFile, true);
                    // The dirty flag is cleared once copyFile returns, whether or not the copy
                    // worked. If copyFile throws, this line is skipped, so the flag stays set and
                    // the backup is tried again at the next stop.
                    AppUtils.setGesturesDirty(false);

                    // Turn auto backup off if the copy failed.

                    if (!result) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("AutoBackup", false);
                        editor.apply();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    AppUtils.showToast(appContext, getString(R.string.autoBackupFailed), true);
                }
            }
        }

        // Pending callbacks are dropped on stop, so a wobble start still waiting in the handler is
        // lost. wobbleStarted stays true, so it is not posted again.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // focusHandled is reset each time the window gains focus.
            focusHandled = false;

            // wobbleStarted stops the wobble from being scheduled more than once per activity
            // instance. The animation runs after the resource delay, not at the moment focus is
            // gained.
            if (!wobbleStarted) {
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.wobble);
                int animateDelay = getResources().getInteger(R.integer.floatingAnimateTime);
                final Runnable startAnimation = new StartViewAnimationRunnable(this, animation);
                handler.postDelayed(startAnimation, animateDelay);
                wobbleStarted = true;
            }
        }
    }

}
