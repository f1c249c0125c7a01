/*
 * Fills the shortcut list screen with each activity that answers ACTION_CREATE_SHORTCUT.
 * onPreExecute hides the search box and shows the loading panel, doInBackground builds and sorts
 * the adapter on a worker thread, and onPostExecute attaches it on the main thread. The overridden
 * AsyncTask callbacks only forward to the named helper methods.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Loads all available app shortcuts in the background.
 */
class LoadShortcutsTask extends AsyncTask<Void, Void, Void>
{
    final ShorcutListActivity activity;
    private final RelativeLayout loadingPanel;

    LoadShortcutsTask(ShorcutListActivity activity)
    {
        this.activity = activity;
        // Looked up in the constructor, so the task must be created after the activity's layout
        // holding loadingPanel is set.
        this.loadingPanel = (RelativeLayout) activity.findViewById(R.id.loadingPanel);
    }

    //Gets the list of shortcut activities.
    protected Void loadShortcuts(Void... voids)
    {
        final Intent query = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        // shortcutList and adapter are written on the worker thread and read in onPostExecute,
        // which runs on the main thread after doInBackground returns.
        activity.shortcutList = activity.getPackageManager().queryIntentActivities(query, 0);
        activity.adapter = new AppListAdapter(activity, R.layout.activity_list_shortcut, activity.shortcutList);
        // Sorting before the adapter is attached means the list first appears already ordered by
        // the activity's comparator.
        activity.adapter.sort(activity.comparator);

        return null;
    }

    //Shows the ListView adapter.
    protected void showShortcuts(Void result)
    {
        activity.setListAdapter(activity.adapter);

        //Apply the current search text
        if (activity.searchBox.length() > 0)
        {
            activity.adapter.getFilter().filter(activity.searchBox.getText(), new ShortcutFilterListener(this));
        }

        activity.setTitle(activity.getString(R.string.label_shorcut_list));

        loadingPanel.setVisibility(View.GONE);
        activity.searchBox.setVisibility(View.VISIBLE);

        super.onPostExecute(result);
    }

    protected void updateProgress(Void... values)
    {
        super.onProgressUpdate(values);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        return loadShortcuts(params);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Void result)
    {
        showShortcuts(result);
    }

    @Override
    protected void onPreExecute()
    {
        activity.setTitle(activity.getString(R.string.progress_shorcut_list));
        activity.searchBox.setVisibility(View.GONE);
        loadingPanel.setVisibility(View.VISIBLE);

        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Void... values)
    {
        updateProgress(values);
    }
}
