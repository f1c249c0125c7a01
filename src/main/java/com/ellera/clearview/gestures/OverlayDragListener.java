/*
 * Handles the drag that OverlayTouchListener starts to move the floating launcher. On drop it
 * places the launcher window at the drop point, resets longPressed and, after a long-press move,
 * fades the launcher and saves its position. A drop, a drag end and a drag exit each update the
 * close view with false and show the launcher again, which the drag made invisible.
 */
package com.ellera.clearview.gestures;

import android.view.DragEvent;
import android.view.View;

/**
 * <p>Gets notified when a drag event happens above and below the launcher.</p>
 */
class OverlayDragListener implements View.OnDragListener{

    final BootService service;
    final int viewSize;
    
    OverlayDragListener(final BootService service, final int viewSize){
        this.service = service;
        this.viewSize = viewSize;
    }
    
    @Override
    public boolean onDrag(View view, final DragEvent dragEvent) {
         boolean result = false;
         final int action = dragEvent.getAction();
                
         switch(action){
             case DragEvent.ACTION_DRAG_STARTED:
                 // Only DRAG_STARTED returns true; that registers this view for the rest of the
                 // drag, and the other events return false.
                 result = true;
                 break;
                     
                 case DragEvent.ACTION_DROP:
                     final int dragOffset = (int) service.getResources().getDimension(R.dimen.floatingDragOffset);

                     if(service.launcherView != null) {
                         // Centres the launcher on the drop point. A drop at x = 500 with viewSize
                         // 120 and an offset of 10 px gives 500 - 60 - 10 = 430. y also subtracts
                         // the status bar height.
                         service.layoutParams.x = (int) (dragEvent.getX() - viewSize / 2 - dragOffset);
                         service.layoutParams.y = (int) (dragEvent.getY() - viewSize / 2 - AppUtils.getStatusBarHeight(BootService.appContext) - dragOffset);
                         service.windowManager.updateViewLayout(service.launcherView, service.layoutParams);
                         service.launcherView.setVisibility(View.VISIBLE);
                     }
                            
                     // Cleared so that a further move needs a fresh long press, which
                     // OverlayTouchListener checks.
                     service.longPressed  = false;
                     
                     // OverlayTouchListener sets skipNextLaunch when a long-press move begins. A
                     // drop therefore ends that move: the position is saved, and the flag is then
                     // cleared for the next gesture.
                     if(service.skipNextLaunch){
                         if (service.touchFeedback && service.translucent) {
                             service.fadeLauncherOut();
                             service.launcherIcon.animate().start();                        
                         }

                         service.saveLauncherPosition();
                     }
                                
                     service.skipNextLaunch  = false;
                     BootService.callUpdateCloseView(service, false);
                     break;
                            
                    // Every view that accepted DRAG_STARTED gets DRAG_ENDED, so the launcher
                    // reappears even when the drop lands outside this view.
                    case DragEvent.ACTION_DRAG_ENDED:
                        BootService.callUpdateCloseView(service, false);
                        
                        if(service.launcherView != null) service.launcherView.setVisibility(View.VISIBLE);
                        break;
                            
                    case DragEvent.ACTION_DRAG_EXITED:
                        BootService.callUpdateCloseView(service, false);  
                        service.launcherView.setVisibility(View.VISIBLE);
                        break;
                        
                    default:
                        break;
                }
                
                return result;
    }
}
