/*
 * ImageButton that gives press feedback. On touch down it animates a small downward shift, and on
 * up or cancel it posts AnimateReleaseRunnable to run after 20 ms; every event still reaches the
 * base handler.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

import com.nineoldandroids.animation.ObjectAnimator;

public class FacileImageButton extends ImageButton {

	protected boolean enabled = true;

	////////////////////////////////////////////
	// constructor
	///////////////////////////////////////////
	public FacileImageButton(Context context) {
		super(context);
		this.init();
	}

	public FacileImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public FacileImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	////////////////////////////////////////////
	// private method
	////////////////////////////////////////////
	private void init() {
	}

	private void resetScale() {
		this.postDelayed(new AnimateReleaseRunnable(this), 20);
	}

	private void animatePress() {
		// This is a static call: it clears the library's running animations, not only this
		// button's, before the press animation starts.
		ObjectAnimator.clearAllAnimations();
		// The shift is 2% of the measured height over 50 ms, e.g. 2 px for a 100 px button.
		ObjectAnimator.ofFloat(this, "translationY", this.getMeasuredHeight() * 0.02f).setDuration(50).start();
	}

	////////////////////////////////////////////
	// override method
	////////////////////////////////////////////
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.enabled) {
			// DOWN animates the press; UP and CANCEL post the release. The event always reaches the
			// base handler, so clicks still work when enabled is false.
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				this.animatePress();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				this.resetScale();
				break;
			}
		}
		return super.onTouchEvent(event);
	}

}
