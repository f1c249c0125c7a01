package com.ellera.clearview.gestures;

import android.view.View;

/**
 * Opens the listing for the pro package, with openStore choosing which store helper is used.
 */
class GoProStoreListener implements View.OnClickListener
{
    final boolean openStore;
    final GoProActivity activity;

    GoProStoreListener(GoProActivity activity, boolean openStore)
    {
        this.activity = activity;
        this.openStore = openStore;
    }

    @Override
    public void onClick(View v)
    {
        if (openStore)
        {
            AppUtils.openPlayStore(GoProActivity.context, "com.example.clearview.gesturespro");
        }
        else
        {
            AppUtils.openAmazonStore(GoProActivity.context, "com.example.clearview.gesturespro");
        }

        // Closes the activity whichever store was opened.
        activity.finish();
    }
}
