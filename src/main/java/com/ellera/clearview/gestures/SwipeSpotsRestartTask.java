/*
 * Reapplies colors through the running swipe spots service, but only while SettingsActivity has
 * changes pending and gestures are enabled.
 */
package com.ellera.clearview.gestures;

class SwipeSpotsRestartTask implements Runnable
{
    final SettingsActivity activity;

    SwipeSpotsRestartTask(SettingsActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        //Reapply the swipe spot colors
        if (SettingsActivity.swipeSpotsPending && ((ClearViewGestures)SettingsActivity.appInstance).isGesturesEnabled())
        {
            SwipeSpotsService.getInstance().applySpotColors(true);
        }
    }
}
