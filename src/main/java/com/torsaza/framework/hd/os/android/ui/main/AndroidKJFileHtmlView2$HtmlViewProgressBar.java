/*
 * Draws the bottom loading overlay for the second HTML view: a progress bar plus a percent label,
 * inflated from a layout resource and hidden at first.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

class AndroidKJFileHtmlView2$HtmlViewProgressBar extends FrameLayout {
	ProgressBar progressBar;
	TextView percentText;

	public AndroidKJFileHtmlView2$HtmlViewProgressBar(Context context,
			AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching into this frame lets the lookups below find the bar and label among its
		// children.
		layoutInflater.inflate(2130903091, this, true);
		progressBar = (ProgressBar) findViewById(2131493065);
		percentText = (TextView) findViewById(2131493066);
		setVisibility(View.GONE);
	}

	/**
	 * Runs a 500 ms alpha animation and sets the target visibility on the frame and both children
	 * right away, not when the animation ends.
	 */
	private void fadeTo(int visibility, float fromAlpha, float toAlpha) {
		AlphaAnimation alphaTrans = new AlphaAnimation(fromAlpha, toAlpha);
		alphaTrans.setDuration(500);
		startAnimation(alphaTrans);
		setVisibility(visibility);
		progressBar.setVisibility(visibility);
		percentText.setVisibility(visibility);
	}

	public void show() {
		fadeTo(View.VISIBLE, 0, 1.0f);
	}

	/**
	 * Example: 75 sets the bar to 75 and shows "75%". The value is passed on unclamped.
	 */
	public void setProgressValue(int progress) {
		progressBar.setProgress(progress);
		percentText.setText(Integer.toString(progress) + "%");
	}

	public void hide() {
		fadeTo(View.GONE, 1.0f, 0);
	}
}
