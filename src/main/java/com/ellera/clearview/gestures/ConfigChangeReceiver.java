package com.ellera.clearview.gestures;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Lays the swipe spots out again for the new screen size after a configuration change, such as a
 * rotation.
 */
class ConfigChangeReceiver extends BroadcastReceiver {

    final SwipeSpotsService service;

    ConfigChangeReceiver(final SwipeSpotsService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CONFIGURATION_CHANGED.equals(intent.getAction())) {
            // The spot sizes are derived from the screen size, so it is measured first.
            service.measureScreen();
            service.layoutSpots(service.spotWidth);
        }
    }
}
