/*
 * Holds an intent and starts it from the service when run, so that the start can be posted to a
 * handler rather than made inline.
 */
package com.ellera.clearview.gestures;

import android.content.Intent;

/**
 * <p>Starts an activity from the service.</p>
 * */
class StartActivityRunnable implements Runnable {

    final BootService service;
    final Intent intent;
    
    StartActivityRunnable(final BootService service, Intent intent){
        this.service = service;
        this.intent = intent;
    }
    
    @Override
    public void run() {
        service.startActivity(intent);
    }
}
