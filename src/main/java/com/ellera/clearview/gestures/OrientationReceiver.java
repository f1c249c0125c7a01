/*
 * Moves the service's launcher overlay when the device configuration changes, but only while
 * preview is enabled. It reads the current orientation, copies the service's stored landscape or
 * portrait coordinates into its shared layoutParams, and reapplies them through the window
 * manager. Any orientation other than landscape uses the portrait pair.
 */
package com.ellera.clearview.gestures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

class OrientationReceiver extends BroadcastReceiver
{
	final BootService service;

	OrientationReceiver(BootService service)
	{
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final String action = intent.getAction();
		// A configuration change is not always a rotation, so the orientation is read again
		// instead of being assumed to have flipped.
		if (action.equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
			if (((ClearViewGestures) BootService.appContext).isPreviewEnabled()) {
				int orientation = this.service.getResources().getConfiguration().orientation;
				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					this.service.layoutParams.x = this.service.landscapeX;
					this.service.layoutParams.y = this.service.landscapeY;
					this.service.windowManager.updateViewLayout
						(this.service.launcherView, this.service.layoutParams);
				}
				else {
					this.service.layoutParams.x = this.service.portraitX;
					this.service.layoutParams.y = this.service.portraitY;
					this.service.windowManager.updateViewLayout
						(this.service.launcherView, this.service.layoutParams);
				}
				// Restores full opacity before fading out, so the moved launcher becomes visible
				// again; it fades only when translucent.
				this.service.setLauncherOpacity(100);
				if (this.service.translucent) this.service.fadeLauncherOut();
			}
		}
	}
}
