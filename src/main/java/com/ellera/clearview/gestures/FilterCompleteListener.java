/*
 * Re-sorts the activity's adapter once filtering finishes, because publishResults refills it in
 * allApps' unsorted order.
 */
package com.ellera.clearview.gestures;

import android.widget.Filter;

class FilterCompleteListener implements Filter.FilterListener
{
	final AppListTask	task;

	FilterCompleteListener(AppListTask task)
	{
		this.task = task;
	}

	@Override
	public void onFilterComplete(int count)
	{
		this.task.activity.adapter.sort(this.task.activity.comparator);
	}
}
