/*
 * Click handler that finishes its GoProActivity, closing that screen.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class GoProCloseListener implements View.OnClickListener
{
    final GoProActivity activity;

    GoProCloseListener(GoProActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
