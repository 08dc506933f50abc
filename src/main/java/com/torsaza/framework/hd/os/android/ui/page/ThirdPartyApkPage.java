/*
 * Shows a page with a check box; when the host calls installThirdPartyApk, it installs a bundled
 * APK by a fixed file name and records a tracker event, but only if the box is checked.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.os.android.model.ActivityTracker;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;

/**
 * 第三方应用下载
 * 
 */
public class ThirdPartyApkPage extends LinearLayout {
	private Context context;
	private CheckBox installCheckBox;

	public ThirdPartyApkPage(Context context) {
		super(context);
		this.context = context;
		initView();
	}

	public ThirdPartyApkPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	private void initView() {
		LayoutInflater layoutInflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(2130903230, this, true);	
		
		installCheckBox = (CheckBox)findViewById(2131493631);
	}	
	
	public void installThirdPartyApk() {
		// When the box is unchecked, nothing is installed and nothing is recorded.
		if (installCheckBox.isChecked()) {
			ActivityUtil.installApk(this.context, "AnZhi_5210_kaijuanyouyi_V5.2.1_20140424.apk");
			ActivityTracker.record(this.context, "third_party_apk", 1);
		}
	}
}
