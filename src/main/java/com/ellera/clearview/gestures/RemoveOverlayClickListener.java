/*
 * Removes the close panel window when tapped and nulls closeIcon and closeView, so the null check
 * in OverlayTouchListener builds a fresh panel on the next long-press move.
 */
package com.ellera.clearview.gestures;

import android.view.View;

/**
 * <p>Removes close panel when clicked.</p>
 *
 */
class RemoveOverlayClickListener implements View.OnClickListener {

    final BootService service;
    
    RemoveOverlayClickListener(final BootService service){
        this.service = service;
    }
    
    @Override
    public void onClick(View view) {
        if (service.closeView != null) {
            service.windowManager.removeView(service.closeView);                  
            service.closeIcon = null;
            service.closeView = null;
        }        
    }
}
