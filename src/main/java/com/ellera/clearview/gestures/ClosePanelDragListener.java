/*
 * Drives the close panel that appears while the launcher overlay is dragged. Entering the panel
 * draws the close circle behind it, and leaving the panel clears it. A drop of the overlay's own
 * drag removes the launcher, posts the overlay notification and stops the service. Every drop,
 * whatever its clip, also asks the service to update the close view with false.
 */
package com.ellera.clearview.gestures;

import android.graphics.drawable.Drawable;
import android.view.DragEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * <p>Gets notified when a drag event happens above and below the launcher.</p>
 */
class ClosePanelDragListener implements View.OnDragListener{

    final BootService service;
    final LinearLayout closeLayout;
    
    ClosePanelDragListener(final BootService service, final LinearLayout closeLayout ){
        this.service = service;
        this.closeLayout = closeLayout;
    }
    
    @Override
    public boolean onDrag(final View view, final DragEvent dragEvent) {
        final Drawable circleClose = AppUtils.getDrawableCompat(BootService.appContext, R.drawable.shape_circle_close);
        final int action = dragEvent.getAction();
                
        switch(action) {
            case DragEvent.ACTION_DRAG_STARTED:
                break;
                            
            case DragEvent.ACTION_DROP:
                    // Only a clip whose first item's text equals "OVERLAYDRAG" closes the overlay;
                    // OverlayTouchListener starts its drag with exactly that text.
                    if(dragEvent.getClipData().getItemAt(0).getText().equals("OVERLAYDRAG")) {
                        closeLayout.setBackground(null);
                        service.removeLauncher();
                        service.showOverlayNotification();
                        service.stopSelf();
                    }
                    
                    BootService.callUpdateCloseView(service, false);
                    break;
                            
                case DragEvent.ACTION_DRAG_EXITED:
                    closeLayout.setBackground(null);
                    break;
                            
                case DragEvent.ACTION_DRAG_ENTERED:
                    closeLayout.setBackground(circleClose);
                    break;
                        
            }
             
             // Returning true for every action, DRAG_STARTED included, keeps this view receiving
             // the later events of the same drag.
             return true;  
    }    
}
