/*
 * Filters the adapter's installed-app list by a typed query and feeds the matches back into the
 * adapter. performFiltering builds the result list off the UI thread and only reads allApps.
 * publishResults then points filteredApps at that result and refills the adapter's items from it,
 * so getCount and the rows follow the latest query.
 */
package com.ellera.clearview.gestures;

import android.content.pm.ResolveInfo;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Locale;

class AppFilter extends Filter
{
	final AppListAdapter adapter;

	AppFilter(AppListAdapter adapter)
	{
		this.adapter = adapter;
	}

	@Override
	protected Filter.FilterResults performFiltering(CharSequence filterString)
	{
		// Both sides are upper-cased with a fixed locale, so the match ignores case whatever the
		// device locale is; for example, "cam" matches "Camera".
		CharSequence filterableString = (filterString.toString()).
			toUpperCase(Locale.ENGLISH);
		Filter.FilterResults results = new Filter.FilterResults();

		// Case-insensitive match on the app label; empty text shows all apps.
		if (0 < filterableString.toString().length()) {
			ArrayList filteredItems = new ArrayList();
			int totalApps = this.adapter.allApps.size();
			for (int index = 0; index < totalApps; index++) {
				ResolveInfo info = (ResolveInfo) this.adapter.allApps.get(index);
				if ((info.loadLabel(this.adapter.packageManager)).
					toString().toUpperCase(Locale.ENGLISH).contains(filterableString)) {
					filteredItems.add(info);
				}
			}
			results.count = filteredItems.size();
			results.values = filteredItems;
		}
		else {
			synchronized(this) {
				results.values = this.adapter.allApps;
				results.count = this.adapter.allApps.size();
			}
		}
		return (results);
	}

	@Override
	protected void publishResults(CharSequence charSequence,
		FilterResults filterResults)
	{
		this.adapter.filteredApps = (ArrayList) filterResults.values;
		this.adapter.notifyDataSetChanged();
		this.adapter.clear();

		int totalFilteredApps = this.adapter.filteredApps.size();
		for (int index = 0; index < totalFilteredApps; index++) {
			this.adapter.add(this.adapter.filteredApps.get(index));
		}
		this.adapter.notifyDataSetInvalidated();
	}
}
