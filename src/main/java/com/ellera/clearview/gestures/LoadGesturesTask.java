/*
 * Loads the gesture library off the main thread, then sets up the gestures screen according to
 * whether any gestures exist. doInBackground delegates to loadGestures, which replaces the static
 * GesturesActivity.gestureLibrary and sets hasGestures. onPostExecute hands off to updateViews,
 * which reads that flag on the main thread. With gestures, the overlay is enabled and the add,
 * notify and restore views are hidden. Without gestures, the overlay is disabled and the add
 * button, plus the restore button when a backup exists, is sized and left INVISIBLE, the state
 * ShowButtonsRunnable later animates in.
 */
package com.ellera.clearview.gestures;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

class LoadGesturesTask extends AsyncTask<Void, Void, Void>
{
    /**
     * Written by loadGestures on the worker thread and read afterwards by updateViews. It stays
     * false when load() fails.
     */
    boolean hasGestures = false;

    final GesturesActivity activity;

    LoadGesturesTask(GesturesActivity act)
    {
        super();
        this.activity = act;
    }

    protected Void loadGestures(Void... voids)
    {
        // Reassigned on every run, so later recognition uses the library loaded here.
        GesturesActivity.gestureLibrary = AppUtils.loadGestureLibrary(activity.context, false);

        // A failed load() leaves hasGestures false, so it is treated exactly like an empty
        // library.
        if (GesturesActivity.gestureLibrary.load())
        {
            if (GesturesActivity.gestureLibrary.getGestureEntries().isEmpty())
                hasGestures = false;
            else
            {
                hasGestures = true;
                // The reload flag is cleared only when gestures are present. An empty or failed
                // load leaves it as it was.
                AppUtils.setNeedsReload(false);
            }
        }

        return null;
    }

    protected void updateViews(Void result)
    {
        super.onPostExecute(result);

        if (hasGestures)
        {
            // A count above 1 shows the message, and the icons too in screen theme when icons are
            // not hidden. Below 1 the message is hidden, and exactly 1 leaves both unchanged.
            if (activity.focusCount > 1)
            {
                if (activity.showMessage)
                    activity.messageView.setVisibility(View.VISIBLE);

                if (GesturesActivity.screenTheme && !activity.hideIcons)
                {
                    activity.gesturesIcon.setVisibility(View.VISIBLE);
                    activity.settingsIcon.setVisibility(View.VISIBLE);
                }
            }
            else if (activity.focusCount < 1)
                activity.messageView.setVisibility(View.GONE);

            // restoredFromFile is a one-shot flag: it is cleared here, right after the message is
            // hidden and the views are animated in.
            if (activity.restoredFromFile)
            {
                activity.restoredFromFile = false;
                activity.messageView.setVisibility(View.GONE);
                activity.animateViews(View.VISIBLE, true);
            }

            activity.gestureOverlay.setEnabled(true);
            activity.addButton.setVisibility(View.GONE);
            activity.notifyView.setVisibility(View.GONE);
            activity.restoreButton.setVisibility(View.GONE);
        }
        else
        {
            // getDimension returns pixels as a float, and each cast truncates toward zero.
            int buttonMargin = (int) activity.getResources().getDimension(R.dimen.clearViewMargin);
            int extraMargin = (int) activity.getResources().getDimension(R.dimen.clearViewBtnMargin);
            int minHeight = (int) activity.getResources().getDimension(R.dimen.clearViewBtnMinHeight);
            int maxWidth = (int) activity.getResources().getDimension(R.dimen.clearViewBtnMaxWidth);
            int width = 0;

            // The base width is the floating window width when the floating screen theme has a
            // known width, and the display width otherwise.
            if (GesturesActivity.screenTheme && GesturesActivity.floatingTheme && activity.floatingWidth > 0)
                width = activity.floatingWidth;
            else
                width = AppUtils.getDisplaySize(activity.context).x;

            // Each button gets half the base width minus two margins. For example, 1080 px with a
            // 16 px margin gives 540 - 32 = 508, then capped at maxWidth.
            width = (width/2) - (buttonMargin * 2);

            if (width > maxWidth)
                width = maxWidth;

            activity.applyNotifyMargin();
            activity.messageView.setVisibility(View.INVISIBLE);
            activity.gestureOverlay.setEnabled(false);
            activity.addButton.setVisibility(View.INVISIBLE);
            activity.gesturesIcon.setVisibility(View.GONE);
            activity.settingsIcon.setVisibility(View.GONE);
            activity.notifyView.setText(R.string.noGestures);

            // With a backup, add and restore sit side by side at this width, separated by
            // extraMargin on their inner sides.
            if (AppUtils.hasBackup())
            {
                activity.restoreButton.setVisibility(View.INVISIBLE);
                LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                addButtonParams.setMargins(buttonMargin, buttonMargin, extraMargin, buttonMargin);
                activity.addButton.setLayoutParams(addButtonParams);
                LinearLayout.LayoutParams restoreButtonParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                restoreButtonParams.setMargins(extraMargin, buttonMargin, buttonMargin, buttonMargin);
                activity.restoreButton.setLayoutParams(restoreButtonParams);
                activity.restoreButton.setMinHeight(minHeight);
            }
            else
            {
                // Without a backup, the add button alone spans both halves, for example 2 × 508 =
                // 1016 px.
                LinearLayout.LayoutParams addButtonParams = new LinearLayout.LayoutParams(width * 2, ViewGroup.LayoutParams.WRAP_CONTENT);
                addButtonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
                activity.addButton.setLayoutParams(addButtonParams);
            }
            activity.addButton.setMinHeight(minHeight);

            // The no-gestures notice is animated in only while the gestures screen is resumed.
            if (ClearViewGestures.gesturesScreenResumed)
            {
                activity.scheduleShowButtons();
                activity.animateNotify(View.VISIBLE);
            }
        }
    }

    protected void handleProgress(Void... voids)
    {
        super.onProgressUpdate(voids);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return loadGestures(params);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        updateViews(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... voids)
    {
        handleProgress(voids);
    }

}
