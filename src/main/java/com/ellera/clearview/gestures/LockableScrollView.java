/*
 * A ScrollView whose scrolling can be switched off with setScrollingEnabled while it still reports
 * clicks.
 */
package com.ellera.clearview.gestures;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class LockableScrollView extends ScrollView {
	private boolean scrollingEnabled = true;

	public LockableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LockableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When disabled it never intercepts, so touches go to the child views.
		return scrollingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean wasProcessed;
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning false for a down event means the rest of that gesture is not delivered
				// to this view.
				wasProcessed = (scrollingEnabled) ? super.onTouchEvent(ev) : false;
				break;
			case MotionEvent.ACTION_UP:
				// Falls through to default, so the up event still reaches ScrollView after the
				// click.
				performClick();
			default:
				wasProcessed = super.onTouchEvent(ev);
				break;
		}
		return wasProcessed;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		return true;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}
}
