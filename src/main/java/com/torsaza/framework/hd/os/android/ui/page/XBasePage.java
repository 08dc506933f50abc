/*
 * Abstract base for pages that may link to a parent page. Subclasses must handle activity results
 * and may override getTitle, which returns null by default.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 基础构件
 * 
 */
public abstract class XBasePage extends LinearLayout {
	/**
	 * Stays null for pages built through the XML constructor.
	 */
	public XBasePage parentPage = null;
	
	public XBasePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public XBasePage(Context context, XBasePage parentPage) {
		super(context);		
		
		this.parentPage = parentPage;
	}
	
	public String getTitle(){
		return null;
	}
	
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
