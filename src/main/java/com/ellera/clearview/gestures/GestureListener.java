/*
 * Turns gestures on the overlay into service actions. With doubleTap enabled the launch target
 * fires on a double tap; otherwise it fires on a single tap up. A long press sets longPressed,
 * which OverlayTouchListener requires before a move. A show-press briefly raises a translucent
 * launcher to full opacity and then fades it out.
 */
package com.ellera.clearview.gestures;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Responds to touch input on the overlay.*/
class GestureListener extends GestureDetector.SimpleOnGestureListener {
    
    final BootService service;
    
    GestureListener(final BootService service){
        this.service = service;
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent event) {
        if(service.doubleTap) BootService.callLaunchTarget(service, service.showPad, service.vibrate);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning false lets the detector report the down as unhandled, so
        // OverlayTouchListener's own ACTION_DOWN branch records the start positions.
        return false;
    }


    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2,
            float velocityX, float velocityY) {
        return false;
    }


    @Override
    public void onLongPress(MotionEvent event) {
        service.longPressed     = true;
    }


    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2,
            float distanceX, float distanceY) {

        return false;
    }


    @Override
    public void onShowPress(MotionEvent event) {
        if(service.translucent && service.touchFeedback) {
            service.setLauncherOpacity(100);
            service.fadeLauncherOut();    
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if(!service.doubleTap) BootService.callLaunchTarget(service, service.showPad, service.vibrate);
        
        return true;
    } 
}
