/*
 * ScrollView that stops intercepting touches from its children once it has been scrolled more than
 * 100 px down. Nothing in the class clears that lock, so from then on children keep touch streams
 * the scroll view would otherwise take over.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView {

	private boolean touchLocked = false;
	private int scrollY;

	////////////////////////
	// constructor
	////////////////////////
	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	////////////////////////
	// override method
	////////////////////////

	@Override
	public void computeScroll() {
		this.scrollY = this.getScrollY();
		// The offset is sampled at each computeScroll, so any offset above 100 px seen there sets
		// the lock, however it was reached.
		if (this.scrollY > 100) {
			this.touchLocked = true;
		}
		super.computeScroll();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (this.touchLocked) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

}
