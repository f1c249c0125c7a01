package com.ellera.clearview.gestures;

class ShortcutSearchRunnable implements Runnable
{
    final CharSequence sequence;
    final ShortcutSearchWatcher watcher;

    ShortcutSearchRunnable(ShortcutSearchWatcher watcher, CharSequence sequence)
    {
        this.watcher = watcher;
        this.sequence = sequence;
    }

    @Override
    public void run()
    {
        // The filter runs asynchronously, and the listener re-sorts the adapter once results are
        // published. Text restored before the list has loaded is applied by the load itself.
        if (watcher.activity.adapter != null)
            watcher.activity.adapter.getFilter().filter(sequence, new ShortcutSearchCompleteListener(this));
    }
}
