package com.ellera.clearview.gestures;

import android.view.ViewTreeObserver;

/**
 * Watches the one pixel wide, full height probe. It is taller than the screen less the status bar
 * only while the status bar is hidden, that is while an app runs in fullscreen.
 */
class OverlayLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final SwipeSpotsService service;

    OverlayLayoutListener(final SwipeSpotsService service) {
        this.service = service;
    }

    @Override
    public void onGlobalLayout() {
        if (service.overlayView != null) {
            SwipeSpotsService.fullscreenDetected = service.overlayView.getHeight() > service.screenHeight;
        }
    }
}
