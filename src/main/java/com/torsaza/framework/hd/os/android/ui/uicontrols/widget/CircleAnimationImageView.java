package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CircleAnimationImageView extends ImageView {

	public CircleAnimationImageView(Context context) {
		super(context);
	}

	public CircleAnimationImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Spins around its own centre, one turn every 1100 ms at constant speed, repeating until
	 * stop. The view is made visible first so the spin shows.
	 */
	public void start() {
		this.setVisibility(View.VISIBLE);
		RotateAnimation animation = new RotateAnimation(1f, 360f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF,	0.5f);
		animation.setRepeatMode(Animation.INFINITE);
		animation.setRepeatCount(Animation.INFINITE);
		animation.setDuration(1100);
		animation.setInterpolator(new LinearInterpolator());
		this.startAnimation(animation);
	}

	/**
	 * Hides the view and removes the animation; start builds a new one.
	 */
	public void stop() {
		this.setVisibility(View.GONE);
		this.clearAnimation();
	}

}
