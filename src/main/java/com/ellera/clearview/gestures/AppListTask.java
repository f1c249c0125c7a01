/*
 * Loads the launchable apps in the background and moves the activity from a loading state to a
 * searchable list. onPreExecute hides the search box and shows the loading panel. doInBackground
 * fills the activity's apps and adapter fields. onPostExecute, which AsyncTask runs on the UI
 * thread after the background step finishes, then attaches that adapter and restores the search
 * box. doInBackground, onPostExecute and onProgressUpdate each forward to a named helper.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.RelativeLayout;

/*
 *	Task for loading the list of installed apps.
 */
class AppListTask extends AsyncTask
{
	final AppsListActivity	activity;

	private final RelativeLayout	loadingPanel;

	AppListTask(AppsListActivity activity)
	{
		this.activity = activity;
		this.loadingPanel = (RelativeLayout)
			this.activity.findViewById(R.id.loadingPanel);
	}

	protected void reportProgress(Void... values)
	{
		super.onProgressUpdate(values);
	}

	protected Void loadInstalledApps(Void... params)
	{
		// ACTION_MAIN with CATEGORY_LAUNCHER matches the activities that appear in a launcher, and
		// filterLaunchable then narrows that result.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		this.activity.apps = this.activity.filterLaunchable
			(this.activity.packageManager.queryIntentActivities(mainIntent, 0));

		this.activity.adapter = new AppListAdapter
			(this.activity, R.layout.activity_list_apps_details, this.activity.apps);
		// Sorting here, before the adapter is attached, means the list is already ordered when it
		// first appears.
		this.activity.adapter.sort(this.activity.comparator);

		return null;
	}

	protected void showAppList(Void result)
	{
		this.activity.setListAdapter(this.activity.adapter);

		// If the user typed a search while the list was loading, apply it
		// to the loaded list.
		if (0 < this.activity.searchBox.length()) {
			this.activity.adapter.getFilter().filter
				(this.activity.searchBox.getText(),
				 new FilterCompleteListener(this));
		}

		this.activity.setTitle(this.activity.getString(R.string.label_app_list));

		this.loadingPanel.setVisibility(View.GONE);
		this.activity.searchBox.setVisibility(View.VISIBLE);

		super.onPostExecute(result);
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return this.loadInstalledApps();
	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(Object result)
	{
		this.showAppList((Void) result);
	}

	@Override
	protected void onPreExecute()
	{
		this.activity.setTitle(this.activity.getString(R.string.progress_app_list));

		this.activity.searchBox.setVisibility(View.GONE);
		this.loadingPanel.setVisibility(View.VISIBLE);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object[] values)
	{
		this.reportProgress((Void []) values);
	}
}
