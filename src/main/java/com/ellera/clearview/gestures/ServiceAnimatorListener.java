package com.ellera.clearview.gestures;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Property-animator counterpart of ServiceAnimationListener: removes the close panel once the
 * animation ends.
 */
class ServiceAnimatorListener extends AnimatorListenerAdapter {
    final BootService service;
    
    ServiceAnimatorListener(BootService service){
        this.service = service;
    }
    
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        service.removeCloseViewLater();
    }
}
