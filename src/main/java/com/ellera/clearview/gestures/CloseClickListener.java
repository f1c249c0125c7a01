/*
 * Closes the exception screen when its view is clicked; any exception thrown by finish is caught
 * and passed to AppUtils.logException with ExceptionActivity's static context.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final ExceptionActivity activity;

    CloseClickListener(ExceptionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        //Close ExceptionActivity
        try {
            activity.finish();
        } catch (Exception ex) {
            // Log and/or display the exception
            AppUtils.logException(ExceptionActivity.context, ex);
        }
    }
}
