/*
 * Re-sorts the shortcut adapter after a search filter finishes, reaching the activity through the
 * runnable's watcher; the result count goes unused.
 */
package com.ellera.clearview.gestures;

import android.widget.Filter;

class ShortcutSearchCompleteListener implements Filter.FilterListener
{
    final ShortcutSearchRunnable runnable;

    ShortcutSearchCompleteListener(ShortcutSearchRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onFilterComplete(int count)
    {
        runnable.watcher.activity.adapter.sort(runnable.watcher.activity.comparator);
    }
}
