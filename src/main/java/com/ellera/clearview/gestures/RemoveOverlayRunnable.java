/*
 * Removes the close panel window if there is one and nulls both fields either way, leaving
 * closeView null so OverlayTouchListener builds a new panel on the next drag.
 */
package com.ellera.clearview.gestures;

/** <p>Removes the window for the closing panel.</p>
 */
class RemoveOverlayRunnable implements Runnable {

    final BootService service;
    
    RemoveOverlayRunnable(BootService service){
        this.service = service;
    }
    
    @Override
    public void run() {
        if(service.closeView != null) {
            service.windowManager.removeView(service.closeView);
        }
                
        service.closeIcon = null;
        service.closeView = null;        
    }
}
