package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.torsaza.framework.hd.R;

public class CustomWebView extends WebView {

	private WebScrollListener scrollListener;

	//////////////////////////
	// constructors
	//////////////////////////
	public CustomWebView(Context context) {
		super(context);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CustomWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	//////////////////////////
	// private method
	//////////////////////////
	private void init() {
	}

	//////////////////////////
	// public method
	//////////////////////////
	public void setDefaultBackground() {
		this.setBackgroundColor(this.getResources().getColor(R.color.baseColor));
	}

	public void applyBackgroundResource(int resId) {
		// Colour 0 is fully transparent. The resource then becomes the whole background.
		this.setBackgroundColor(0);
		this.setBackgroundResource(resId);
	}

	//////////////////////////
	// override method
	//////////////////////////
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (this.scrollListener != null) {
			this.scrollListener.onWebScroll(l, t, oldl, oldt);
		}
	}

	//////////////////////////
	// public method
	//////////////////////////

	public void setOnWebScrollListener(WebScrollListener listener) {
		this.scrollListener = listener;
	}

	// Set while the page is going back in history (phone WapView restores the scroll position then).
	private boolean isGoBack = false;

	public boolean getIsGoBack() {
		return isGoBack;
	}

	public void setIsGoBack(boolean goBack) {
		isGoBack = goBack;
	}

	@Override
	public void goBack() {
		isGoBack = true;
		super.goBack();
	}

	// After a page has loaded: back to the default background colour.
	public void restoreBackground() {
		setDefaultBackground();
	}

}
