/*
 * CheckBox that remembers the drawable passed to setButtonDrawable and overrides the left compound
 * padding used to place its text.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class CheckBoxCompat extends CheckBox {
	private Drawable buttonDrawable;  

	public CheckBoxCompat(Context context, AttributeSet attrs) {		
		super(context, attrs);		
	}	
	public CheckBoxCompat(Context pContext) {		
		super(pContext);	
	}   
	public CheckBoxCompat(Context pContext, AttributeSet pAttrs, int pDefStyle) {		
		super(pContext, pAttrs, pDefStyle);		
	}   
	@Override public int getCompoundPaddingLeft() {
	    // From API 17 on with a drawable set, the minimum-width terms cancel, so both that case
	    // and the pre-17 case return the plain left padding. Only without a remembered drawable
	    // does the base value apply.
	    if (Build.VERSION.SDK_INT < 17) {
	        return getPaddingLeft();
	    }
	    if (buttonDrawable != null) {
	        return buttonDrawable.getMinimumWidth() + (getPaddingLeft() - buttonDrawable.getMinimumWidth());
	    } else {
	        return super.getCompoundPaddingLeft();
	    }
	}
	@Override   
	public void setButtonDrawable(Drawable drawable) {		
		this.buttonDrawable = drawable;		
		super.setButtonDrawable(drawable);      
	}
}
