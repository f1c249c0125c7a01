/*
 * Click handler that marks the quick start as done through markQuickStartDone on its
 * QuickStartActivity.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class QuickStartButtonListener implements View.OnClickListener
{
    final QuickStartActivity activity;

    QuickStartButtonListener(QuickStartActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.markQuickStartDone();
    }
}
