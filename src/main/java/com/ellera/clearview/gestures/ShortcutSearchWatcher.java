/*
 * Turns each edit of the picker's search box into a filter run. onTextChanged takes a String
 * snapshot of the text at that moment, so later edits do not change a run that is already queued.
 * It then posts a ShortcutSearchRunnable carrying this watcher to the activity's handler.
 */
package com.ellera.clearview.gestures;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the picker's list as the search text changes. Serves both pickers: the app list and the
 * shortcut list (which is an AppsListActivity too).
 */
class ShortcutSearchWatcher implements TextWatcher
{
    /**
     * This is the picker whose handler runs the filter. ShortcutSearchRunnable reaches it through
     * the watcher passed to it.
     */
    final AppsListActivity activity;

    ShortcutSearchWatcher(AppsListActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        // The filter runs from the handler, after the text change has been handled.
        activity.handler.post(new ShortcutSearchRunnable(this, s.toString()));
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
