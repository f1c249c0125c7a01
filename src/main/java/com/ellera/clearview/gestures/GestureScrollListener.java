package com.ellera.clearview.gestures;

import android.view.animation.Animation;
import android.widget.AbsListView;

class GestureScrollListener implements AbsListView.OnScrollListener {
    final GestureBuilder builder;
    final Animation pushDownOut;
    final Animation pushUpIn;

    GestureScrollListener(GestureBuilder builder, Animation pushDownOut, Animation pushUpIn) {
        this.builder = builder;
        this.pushDownOut = pushDownOut;
        this.pushUpIn = pushUpIn;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Any scroll state change switches GestureAdapter to its direction-based row animations.
        builder.suppressReload = true;
        // scrollDirection comes from ScrollDirectionTouchListener: 1 means the finger moved up, 2
        // means down or no movement.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
            // If the editor buttons are visible, we've hit the top of the list, and we're scrolling up, allow the touch scroll
            // Or, if we're at the bottom of the list and we're scrolling down, allow the touch scroll
            if ((builder.gridView.getFirstVisiblePosition() == 0 && builder.scrollDirection == 2) ||
                    (builder.gridView.getLastVisiblePosition() == builder.gestureAdapter.getCount() - 1 && builder.scrollDirection == 1))
                return;

            // Otherwise, we're scrolling in the body of the list, so animate the editor buttons away
            builder.scrollIdle = false;
            // However, if the user has stopped scrolling in the meantime, do nothing
            if (!builder.scrolling) {
                builder.pendingAction = new StartFirstScrollAnimationRunnable(this);
                // Each post replaces builder.pendingAction, so only the latest scheduled runnable
                // is referenced there.
                builder.handler.post(builder.pendingAction);
            }
        } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // scrollIdle tells AnimationEndListener the list is idle. If scrolling is set here, that
            // listener deferred the return animation to this branch.
            builder.scrollIdle = true;
            // If we're no longer scrolling, bring back the editor buttons
            if (builder.scrolling) {
                builder.scrolling = false;
                builder.pendingAction = new StartSecondScrollAnimationRunnable(this);
                builder.handler.post(builder.pendingAction);
            }
        }
    }
}
