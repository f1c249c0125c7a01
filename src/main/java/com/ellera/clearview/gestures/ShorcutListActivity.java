package com.ellera.clearview.gestures;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ListView;

import java.util.List;

/**
 * The shortcut picker: lists the activities that offer ACTION_CREATE_SHORTCUT, by label and
 * searchable as the app picker is (the search box, handler, package manager, adapter and
 * comparator are AppsListActivity's). A tap asks that activity for its shortcut and returns the
 * shortcut's intent as a URI ("shortcutIntent"), its name ("shortcutName") and the label of the
 * activity that made it ("shortcutSource").
 */
public class ShorcutListActivity extends AppsListActivity
{
  List shortcutList = null;
  /**
   * Label of the tapped shortcut activity, kept until its result comes back.
   */
  String shortcutSource;

  @Override
  void loadList()
  {
    new LoadShortcutsTask(this).execute();
  }


  @Override
  protected void onListItemClick(ListView listView, View v, int position, long id)
  {
    // shortcutList is the adapter's backing list, so it holds the rows in the shown order.
    ResolveInfo info = (ResolveInfo) shortcutList.get(position);

    try {
      Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
      intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
      shortcutSource = info.loadLabel(packageManager).toString();
      startActivityForResult(intent, 1);
    }
    catch (Exception ex) {
      AppUtils.logException(ClearViewGestures.getAppContext(), ex);
    }
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled shortcut leaves the list open for another choice.
    if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
      Intent shortcut = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

      if (shortcut != null) {
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        Intent result = new Intent();
        result.putExtra("shortcutIntent", shortcut.toUri(0));
        result.putExtra("shortcutName", (name != null) ? name : shortcutSource);
        result.putExtra("shortcutSource", shortcutSource);
        setResult(RESULT_OK, result);
        finish();
      }
    }
  }
}
