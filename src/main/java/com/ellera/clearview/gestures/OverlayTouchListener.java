package com.ellera.clearview.gestures;

import android.content.ClipData;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

/** A touch listener for the floating overlay.
 * 
 * It decides whether the event is part of a swipe or a tap.
 * If it is a swipe and the overlay is unlocked, then it moves the launcher accordingly
 * 
 * For the tap event it decides what type of tap that overlay should perform.
 * */
class OverlayTouchListener implements View.OnTouchListener{
    
    final BootService service;
    /**
     * Window position and raw screen touch position captured on ACTION_DOWN; each move is applied
     * as a delta from these.
     */
    private int initialWindowX;
    private int initialWindowY;
    private float initialTouchX;
    private float initialTouchY;
    
    OverlayTouchListener(final BootService service){
        this.service = service;
    }
    
    @Override
    public boolean onTouch(final View view, final MotionEvent event) {
        // Only events the gesture detector leaves unconsumed reach the switch.
        // GestureListener.onDown returns false, so a plain press still lands in ACTION_DOWN.
        if (!service.gestureDetector.onTouchEvent(event)) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    service.moveToastShown       = false;        // Reset flag so that it can be used again
                    initialWindowX = service.layoutParams.x;
                    initialWindowY = service.layoutParams.y;
                    // Raw coordinates are used because the view moves with the window, so
                    // view-relative coordinates would shift under the finger.
                    initialTouchX = event.getRawX();
                    initialTouchY = event.getRawY();
                    return true;
                    
                case MotionEvent.ACTION_UP:
                    // Ends the long-press state set by GestureListener.onLongPress, so the next
                    // gesture needs a new long press before it can move the overlay.
                    service.longPressed     = false;
                    
                    // skipNextLaunch is set only by an accepted move, and the new position is
                    // saved then.
                    if(service.skipNextLaunch) {
                        if (service.touchFeedback && service.translucent) {
                            service.fadeLauncherOut();
                            service.launcherIcon.animate().start();                                
                        }

                        service.saveLauncherPosition();
                    }
                    
                    service.skipNextLaunch  = false;
                    
                    // Lets the view dispatch its click and accessibility event for this touch.
                    view.performClick();

                    return true;
                    
                case MotionEvent.ACTION_MOVE:
                    final int xDiff = (int) (event.getRawX() - initialTouchX);
                    final int yDiff = (int) (event.getRawY() - initialTouchY);
                    
                    // Notify user that the overlay is locked or has to be long-pressed before moving
                    if(!service.hideMoveToasts){
                        if(service.longPressed) {
                            // A move counts once the finger has travelled more than 150 px along
                            // either axis from the press. moveToastShown keeps the toast to once per
                            // gesture, until the next ACTION_DOWN.
                            if((xDiff > 150 || yDiff > 150 || xDiff < -150 || yDiff < -150) && service.locked) {
                                if(!service.moveToastShown) {
                                    service.moveToastShown = true;
                                    AppUtils.showToast(BootService.appContext, service.getString(R.string.overlayMoveLocked), false);                                                
                                }

                                return false;
                            }
                        }
                        else if(!service.locked) {
                            if((xDiff > 150 || yDiff > 150 || xDiff < -150 || yDiff < -150) && !service.moveToastShown) {
                                service.moveToastShown = true;
                                AppUtils.showToast(BootService.appContext, service.getString(R.string.overlayMoveNoPress), false);                                      
                            }
                            
                            return false;
                        }
                    }

                    if (!service.locked && service.longPressed) {
                        service.skipNextLaunch  = true;

                        // On Samsung devices with a close position other than 5, the overlay is
                        // moved by system drag-and-drop so the close panel can receive the drop.
                        // The view is hidden while its shadow follows the finger.
                        if(service.closePosition != 5 && Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
                            if(service.closeView == null) BootService.callUpdateCloseView(service, true);
                            // The "OVERLAYDRAG" text is what ClosePanelDragListener checks before
                            // closing the overlay.
                            view.startDrag(ClipData.newPlainText("OVERLAY", "OVERLAYDRAG"), new View.DragShadowBuilder(service.launcherView), view, 0);
                            view.setVisibility(View.INVISIBLE);
                        }
                        else {
                            // Example: a window at (100, 200) with the finger moved by (+30, -40)
                            // goes to (130, 160).
                            service.layoutParams.x = initialWindowX + xDiff;
                            service.layoutParams.y = initialWindowY + yDiff;
                            service.windowManager.updateViewLayout(service.launcherView, service.layoutParams);
                        }
                    }
                    return true;
            }
        }

        return true;
    }   
}
