package com.ellera.clearview.gestures;

import android.view.View;

/**
 * Opens the listing for the pro package, with usePlayStore choosing which store helper is used.
 */
class GoProStoreListener implements View.OnClickListener
{
    final boolean usePlayStore;
    final GoProActivity activity;

    GoProStoreListener(GoProActivity activity, boolean usePlayStore)
    {
        this.activity = activity;
        this.usePlayStore = usePlayStore;
    }

    @Override
    public void onClick(View v)
    {
        if (usePlayStore)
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
