/*
 * Runs the tapped entry's action through AppUtils with the pad's toast and vibration settings. It
 * then closes the pad when autoHide is set.
 */
package com.ellera.clearview.gestures;

class PadItemLaunchRunnable implements Runnable
{
    final PadItemClickListener listener;
    final String name;

    PadItemLaunchRunnable(PadItemClickListener padItemClickListener, String entryName)
    {
        this.listener = padItemClickListener;
        this.name = entryName;
    }

    @Override
    public void run()
    {
        AppUtils.performGestureAction(listener.pad.context, name, false, listener.pad.hideTogglesToasts, listener.pad.vibrateDuration);

        if (listener.pad.autoHide)
            listener.pad.finish();
    }
}
