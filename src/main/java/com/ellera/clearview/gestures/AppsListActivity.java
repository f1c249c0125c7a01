/*
 * Lists installed apps so the user can pick one, and returns the chosen app's launch intent, label
 * and package name to the calling activity as its result. loadList starts an AppListTask that
 * fills apps and adapter, the search box watcher reacts to typing, and filterLaunchable keeps only
 * packages that can be launched. Pending callbacks on the main-thread handler are dropped on both
 * stop and destroy.
 */
package com.ellera.clearview.gestures;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AppsListActivity extends ListActivity
{
  final Handler handler = new Handler(Looper.getMainLooper());
  EditText searchBox;
  PackageManager packageManager = null;
  List apps = null;
  AppListAdapter adapter = null;
  final Comparator comparator = new ResolveInfoLabelComparator(this);

  /**
   * Keeps only the entries whose package resolves to a launch intent; if a lookup throws, the
   * entry is skipped and the error is logged. packageManager must already be set, so this only
   * works after onCreate.
   */
  final List filterLaunchable(List apps)
  {
    List newApps = new ArrayList<>();

    for (Object o : apps) {
      ResolveInfo info = (ResolveInfo)o;

      try {
        if (packageManager.getLaunchIntentForPackage(info.activityInfo.packageName) != null)
          newApps.add(info);
      }
      catch (Exception ex) {
        AppUtils.logException(ClearViewGestures.getAppContext(), ex);
      }
    }

    return newApps;
  }


  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.listview_filter);

    // Must be assigned before loadList, because the list task and filterLaunchable use it.
    packageManager = getPackageManager();
    searchBox = (EditText) findViewById(R.id.txtSearch);

    loadList();

    searchBox.addTextChangedListener(new ShortcutSearchWatcher(this));
  }


  /**
   * Starts the task that fills the list; ShorcutListActivity loads shortcuts instead.
   */
  void loadList()
  {
    AppListTask appsTask = new AppListTask(this);
    appsTask.execute();
  }


  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    handler.removeCallbacksAndMessages(null);
  }


  @Override
  protected void onListItemClick(ListView listView, View v, int position, long id)
  {
    super.onListItemClick(listView, v, position, id);

    // The position indexes straight into apps, so apps must be in the same order as the rows the
    // adapter shows.
    ResolveInfo info = (ResolveInfo) apps.get(position);

    try {
      Intent launchAppIntent = packageManager.getLaunchIntentForPackage(info.activityInfo.packageName);

      // If the package no longer has a launch intent, no result is set and the list stays open.
      if (launchAppIntent != null) {
        launchAppIntent.putExtra("appName", info.loadLabel(packageManager));
        // The caller reads the package name under this key exactly as it is spelled.
        launchAppIntent.putExtra("appIndent", info.activityInfo.packageName);
        setResult(RESULT_OK, launchAppIntent);
        finish();
      }
    }
    catch (Exception ex) {
      AppUtils.logException(ClearViewGestures.getAppContext(), ex);
    }
  }


  @Override
  protected void onStop()
  {
    super.onStop();
    handler.removeCallbacksAndMessages(null);
  }

}
