package com.ellera.clearview.gestures;

import android.view.animation.Animation;

/**
 * Removes the close panel through the service once a view animation ends; repeat and start need no
 * action.
 */
class ServiceAnimationListener implements Animation.AnimationListener {
    final BootService service;
    
    ServiceAnimationListener(BootService service){
        this.service = service;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        service.removeCloseViewLater();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
       
    }

    @Override
    public void onAnimationStart(Animation animation) {
       
    }
    
}
