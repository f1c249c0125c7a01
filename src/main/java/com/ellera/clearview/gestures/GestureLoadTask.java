package com.ellera.clearview.gestures;

import android.content.res.Resources;
import android.gesture.Gesture;
import android.gesture.GestureLibrary;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

/**
 * doInBackground runs loadGestures off the main thread. The other callbacks run on the main thread
 * and forward to the named helpers.
 */
class GestureLoadTask extends AsyncTask {
    /**
     * Size, inset and color are set in onPreExecute on the main thread, before the background
     * thread reads them.
     */
    private int thumbnailSize;
    private int thumbnailInset;
    private int darkColor;
    final GestureBuilder builder;

    GestureLoadTask(GestureBuilder builder) {
        super();
        this.builder = builder;
    }

    protected Integer loadGestures(Void... args) {
        // Exit immediately if the request is cancelled
        if (isCancelled()) {
            // Result codes are 0 for finished or stopped mid-loop, 1 for cancelled before loading,
            // and 3 for a library load failure. After cancel(), AsyncTask calls onCancelled
            // instead of onPostExecute.
            return 1;
        }

        // Retrieve the gesture library
        final GestureLibrary library = GestureBuilder.gestureLibrary;

        // Try to load the gestures
        if (!library.load()) {
            return 3;
        }

        // Scan and add each gesture entry to the list
        for (final String entryName : library.getGestureEntries()) {
            // Check if we've been cancelled and exit immediately
            if (isCancelled()) {
                break;
            }

            // Each entry has several gestures - only the third one is shown
            int i = 1;
            for (final Gesture gesture : library.getGestures(entryName)) {
                // Only the third gesture of each entry is shown. Entries with fewer than three
                // gestures add no row.
                if (i == 3) {
                    // This is the third gesture - add it to the list
                    final Bitmap bitmap = GestureBitmapRenderer.toBitmap(gesture,
                            AppUtils.dpToPx(4),
                            thumbnailSize,
                            thumbnailSize,
                            thumbnailInset,
                            darkColor);

                    // Build the GestureItem object from the loaded entry
                    final GestureItem gItem = new GestureItem();
                    gItem.gesture = gesture;
                    builder.gestureParts = AppUtils.splitActionData(entryName);
                    gItem.prefix = builder.gestureParts[0];
                    gItem.name = builder.gestureParts[1];
                    gItem.actionLabel = builder.gestureParts[2];
                    gItem.actionCode =  builder.gestureParts[3];
                    gItem.actionArg = builder.gestureParts[4];
                    // parseInt throws NumberFormatException if the actionCode field is not a
                    // decimal integer, and the exception escapes doInBackground.
                    gItem.actionText = AppUtils.getActionSummary(GestureBuilder.appContext, Integer.parseInt(builder.gestureParts[3]), builder.gestureParts[2], builder.gestureParts[4]);
                    gItem.entryName = entryName;

                    // Add the thumbnail to the collection
                    builder.gestureAdapter.addThumbnail(gItem.gesture.getID(), bitmap);

                    // Add the gesture to the list
                    publishProgress(new GestureItem[]{gItem});
                }
                i++;
            }
        }
        return 0;
    }

    protected void showLoadResult(Integer result) {
        super.onPostExecute(result);

        // A library with no file yet is empty, not a failure.
        if (result == 3 && AppUtils.getGestureFile(GestureBuilder.appContext).exists()) {
            builder.gridView.setVisibility(View.GONE);
            builder.emptyMessage.setVisibility(View.VISIBLE);
            builder.emptyMessage.setText(builder.getString(R.string.gestures_error_loading));
            builder.addButton.setVisibility(View.GONE);
        } else {
            builder.updateEmptyMessage();
        }
    }

    protected void addGestures(GestureItem[] gestures) {
        super.onProgressUpdate(gestures);
        final GestureAdapter adapter = builder.gestureAdapter;

        // Add each gesture to the gesture adapter for display in the ListView
        adapter.setNotifyOnChange(false);
        for (GestureItem gesture : gestures) {
            adapter.add(gesture);
        }
        // The whole list is re-sorted on every progress update, and there is one update per
        // gesture.
        adapter.sort(builder.comparator);
        adapter.notifyDataSetChanged();
    }

    protected Object doInBackground(Object[] args) {
        return loadGestures();
    }

    protected void onPostExecute(Object result) {
        showLoadResult((Integer)result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        final Resources res = builder.getResources();

        // Cache the dark color for the background
        darkColor = AppUtils.getThemeColor(GestureBuilder.appContext, "PrimaryDark");

        // Get the thumbnail size and inset
        thumbnailInset = (int) res.getDimension(R.dimen.gesture_thumbnail_inset);
        thumbnailSize = (int) res.getDimension(R.dimen.gesture_thumbnail_size);

        // Prepare the list view
        builder.gestureAdapter.setNotifyOnChange(false);
        // clear() does not trigger a refresh itself while notification is off.
        builder.gestureAdapter.clear();
    }

    protected void onProgressUpdate(Object[] gestures) {
        addGestures((GestureItem[])gestures);
    }
}
