/*
 * Click handler that asks its HelpActivity to record that the first-run help is done.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class HelpButtonListener implements View.OnClickListener
{
    final HelpActivity activity;

    HelpButtonListener(HelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.markFirstRunDone();
    }
}
