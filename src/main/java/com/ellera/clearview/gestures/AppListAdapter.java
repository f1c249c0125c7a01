package com.ellera.clearview.gestures;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter to show list of installed apps so the user
 * can pick which app to use.
 */

public class AppListAdapter extends ArrayAdapter
	implements Filterable
{
	/**
	 * Kept for inflating rows; it is the activity passed to the constructor.
	 */
	private final Context context;
	private List apps = null;
	private AppFilter appFilter;

	final List allApps;
	final PackageManager packageManager;
	List filteredApps;

	/**
	 * Class constructor
	 *
	 * @param context Reference to activity
	 * @param textViewResourceId The id of the xml layout for a single row
	 * @param apps The list of apps to display
	 */
	public AppListAdapter(Context context, int textViewResourceId, List apps)
	{
		super(context, textViewResourceId, apps);
		this.context = context;
		this.apps = apps;
		this.packageManager = context.getPackageManager();
		// A separate copy is required because AppFilter calls clear() and add(), and these rewrite
		// the list given to super. Without the copy, the full list would be lost after the first
		// filter.
		this.allApps = new ArrayList();
		this.allApps.addAll(apps);
		// Starts as every app, so the count is correct before any filter runs.
		this.filteredApps = new ArrayList();
		this.filteredApps.addAll(this.allApps);
	}

	public ResolveInfo getResolveInfo(int position)
	{
		return (ResolveInfo) this.apps.get(position);
	}

	@Override
	public int getCount()
	{
		// Counts the current filter result rather than the backing list.
		return (this.filteredApps.size());
	}

	/**
	 * Create the filter if it hasn't already been created and return it.
	 *
	 * @return Filter to use to filter the results
	 */
	@Override
	public Filter getFilter()
	{
		// Created on first use; later calls return the same filter.
		if (this.appFilter == null)
			this.appFilter = new AppFilter(this);
		return this.appFilter;
	}

	@Override
	public Object getItem(int position)
	{
		return this.getResolveInfo(position);
	}

	@Override
	public long getItemId(int position)
	{
		return (position);
	}

	/**
	 * Return the view for a particular position in the list.
	 */

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		AppViewHolder holder = null;

		// Only fresh rows are inflated; recycled rows reuse the holder stored in their tag.
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)
				this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.activity_list_apps_details, parent, false);
			holder = new AppViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.app_icon);
			holder.name = (TextView) view.findViewById(R.id.app_name);
			view.setTag(holder);
		}
		else {
			holder = (AppViewHolder) view.getTag();
		}

		// Reads the backing list, which publishResults refills with the filtered entries in
		// filteredApps order.
		ResolveInfo info =  (ResolveInfo) this.apps.get(position);
		if (info != null) {
			holder.name.setText(info.loadLabel(this.packageManager));
			holder.icon.setImageDrawable(info.loadIcon(this.packageManager));
		}
		return view;
	}
}
