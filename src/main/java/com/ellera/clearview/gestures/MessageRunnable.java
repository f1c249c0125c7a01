/*
 * Wraps a toast so it can be posted to a handler; run shows the message through AppUtils.showToast
 * with the flag false.
 */
package com.ellera.clearview.gestures;

import android.content.Context;

// ##### Runnable class for displaying a toast message #####
public class MessageRunnable implements Runnable {
    private final Context context;
    final String message;

    public MessageRunnable(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    @Override
    public void run() {
        AppUtils.showToast(context, message, false);
    }
}
