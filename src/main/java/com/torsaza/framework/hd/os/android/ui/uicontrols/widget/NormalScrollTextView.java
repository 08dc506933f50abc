/*
 * TextView that always reports itself focused, so a marquee ellipsis keeps scrolling even while
 * other views hold focus.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewDebug;
import android.widget.TextView;

public class NormalScrollTextView extends TextView {

	//////////////////////
	// constructors
	/////////////////////
	public NormalScrollTextView(Context context) {
		this(context, null);
	}

	public NormalScrollTextView(Context context, AttributeSet attrs) {
		// Chains to the theme's textViewStyle so code-built instances get the same default styling
		// as a plain TextView.
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public NormalScrollTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	//////////////////////
	// override method
	////////////////////

	@Override
	@ViewDebug.ExportedProperty(category = "focus")
	public boolean isFocused() {
		return true;
	}

}
