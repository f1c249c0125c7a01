/*
 * Re-sorts the shortcut adapter with the activity's comparator once a filter started from
 * LoadShortcutsTask finishes; the result count is ignored.
 */
package com.ellera.clearview.gestures;

import android.widget.Filter;

class ShortcutFilterListener implements Filter.FilterListener
{
    final LoadShortcutsTask task;

    ShortcutFilterListener(LoadShortcutsTask task)
    {
        this.task = task;
    }

    @Override
    public void onFilterComplete(int count)
    {
        task.activity.adapter.sort(task.activity.comparator);
    }
}
