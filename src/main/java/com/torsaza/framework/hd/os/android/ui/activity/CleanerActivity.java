/*
 * Shows a CleanerPage below the shared header frame and titles the screen with the file_clean
 * string.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Bundle;

import com.torsaza.framework.hd.os.android.ui.page.CleanerPage;
import com.torsaza.framework.hd.R;

public class CleanerActivity extends BaseActivity{
	
	private CleanerPage cleanerPage;
	
	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		cleanerPage = new CleanerPage(this);
		setContentView(cleanerPage);
		this.setTitle(R.string.file_clean);
	}
	
}
