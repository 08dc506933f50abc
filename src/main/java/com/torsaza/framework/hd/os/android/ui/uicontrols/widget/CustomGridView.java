/*
 * GridView that stores its vertical scroll offset in a private field each time computeScroll runs;
 * the three constructors share an empty init hook.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class CustomGridView extends GridView {

	private int scrollY;

	////////////////////////
	// constructor
	////////////////////////
	public CustomGridView(Context context) {
		super(context);
		this.init();
	}

	public CustomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.init();
	}

	public CustomGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.init();
	}

	////////////////////////
	// private method
	////////////////////////

	private void init() {
	}

	////////////////////////
	// override method
	////////////////////////

	@Override
	public void computeScroll() {
		// This holds the offset as it stands before this frame's base computeScroll call.
		this.scrollY = this.getScrollY();
		super.computeScroll();
	}

}
