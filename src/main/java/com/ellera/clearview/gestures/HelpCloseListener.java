/*
 * Click handler that finishes its HelpActivity, closing the help screen.
 */
package com.ellera.clearview.gestures;

import android.view.View;

class HelpCloseListener implements View.OnClickListener
{
    final HelpActivity activity;

    HelpCloseListener(HelpActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        activity.finish();
    }
}
