/*
 * Loads the gesture library in the background and streams one PadEntry for each enabled gesture
 * entry into the pad's adapter. onPreExecute clears the adapter and shows the loading panel.
 * loadEntries builds the entries and fills the adapter's icon caches on the worker thread before
 * publishProgress. addEntries adds and re-sorts them on the main thread. showLoadResult maps the
 * status to the empty or error view: 0 is a finished load, 1 a cancel before starting, 3 a failed
 * library load.
 */
package com.ellera.clearview.gestures;

import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

class LoadPadTask extends AsyncTask<Void, PadEntry, Integer>
{
    final GesturesPad pad;

    LoadPadTask(GesturesPad gestPad)
    {
        super();
        this.pad = gestPad;
    }

    protected Integer loadEntries(Void... nothing)
    {
        // When the task is cancelled, AsyncTask calls onCancelled instead of onPostExecute, so
        // this status never reaches showLoadResult.
        if (isCancelled())
            return 1;

        GestureLibrary gestLib = GesturesPad.gestureLibrary;

        if (gestLib.load())
        {
            for (String match : gestLib.getGestureEntries())
            {
                if (isCancelled())
                    break;

                // Counts the gestures within one entry from 1. An entry with five gestures yields
                // only its third, and one with fewer than three yields no pad item.
                int counter = 1;

                for (Gesture gesture : gestLib.getGestures(match))
                {
                    // only the third gesture of an entry is shown on the pad
                    if (counter == 3)
                    {
                        String entryInfo[] = AppUtils.splitActionData(match);
                        // The per-entry preference key is "GPAD" plus the entry id. A missing key
                        // defaults to true, so the entry is shown.
                        boolean enabledState = pad.prefs.getBoolean("GPAD" + entryInfo[0], true);
                        Drawable icon;
                        boolean usesBuiltinIcon;

                        if (enabledState)
                        {
                            PadEntry entry = new PadEntry();
                            entry.gesture = gesture;
                            entry.id = entryInfo[0];
                            entry.title = entryInfo[1];
                            entry.subtitle = entryInfo[2];
                            entry.actionType = entryInfo[3];
                            entry.actionData = entryInfo[4];
                            entry.summary = AppUtils.getActionSummary(pad.context, Integer.parseInt(entryInfo[3]), entryInfo[2], entryInfo[4]);
                            entry.entryName = match;

                            icon = AppUtils.getActionIcon(pad.context, Integer.parseInt(entry.actionType), entry.actionData);
                            // Read right after getActionIcon, because that call leaves its
                            // built-in result in this static field.
                            usesBuiltinIcon = AppUtils.usesBuiltinIcon;

                            // The caches are filled before publishProgress, so getView finds the
                            // icon and flag when the entry is first bound.
                            pad.adapter.putIcon(entry.gesture.getID(), icon);
                            pad.adapter.putUsesBuiltinIcon(entry.gesture.getID(), usesBuiltinIcon);

                            publishProgress(entry);
                        }
                    }
                    counter++;
                }
            }
        }
        else
            return 3;

        return 0;
    }

    protected void showLoadResult(Integer status)
    {
        super.onPostExecute(status);

        // A library with no file yet is empty, not a failure.
        if (status == 3 && AppUtils.getGestureFile(pad.context).exists())
        {
            // The error view is used only when the gesture file exists but could not be loaded.
            pad.gesturesView.setVisibility(View.GONE);
            pad.emptyView.setVisibility(View.VISIBLE);
            pad.emptyView.setText(pad.getString(R.string.gestures_error_loading));
        }
        else
            pad.updateEmptyState();

        // The loading panel is hidden after every load that reaches onPostExecute.
        pad.loadingPanel.setVisibility(View.GONE);
    }

    protected void addEntries(PadEntry... entries)
    {
        super.onProgressUpdate(entries);

        PadAdapter adapter = pad.adapter;
        // Notifications stay off while a batch is added and sorted, so the view refreshes once, at
        // notifyDataSetChanged.
        adapter.setNotifyOnChange(false);

        for (PadEntry entry : entries)
            adapter.add(entry);

        // Re-sorting after each batch keeps the list ordered as entries stream in. The key follows
        // the pad's showGestureName.
        adapter.sort(pad.comparator);
        adapter.notifyDataSetChanged();
    }

    @Override
    protected Integer doInBackground(Void... params)
    {
        return loadEntries(params);
    }

    @Override
    protected void onPostExecute(Integer result)
    {
        showLoadResult(result);
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        pad.loadingPanel.setVisibility(View.VISIBLE);
        // Notifications are turned off before clear, so clearing does not redraw the pad by
        // itself.
        pad.adapter.setNotifyOnChange(false);
        pad.adapter.clear();
    }

    @Override
    protected void onProgressUpdate(PadEntry... entries)
    {
        addEntries(entries);
    }
}
