/*
 * Shows two plugin toggles bound to the viewer model's plugin settings. Each toggle starts checked
 * only when its stored flag is set and the plugin reports ready. Checking a toggle installs that
 * plugin and then sets the flag. Unchecking only clears the flag and uninstalls nothing.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.util.PluginUtil;

/**
 * Plugin settings page of the reader, with two toggles bound to the plugin flags (PDF, comic) in
 * setting.pluginSetting.
 */
public class OfficialPluginPage extends ScrollView implements CompoundButton.OnCheckedChangeListener {

	private ToggleButton primaryToggle;
	private ToggleButton secondaryToggle;
	private AndroidKJViewer model;

	public OfficialPluginPage(Context context, AndroidKJViewer model) {
		super(context);
		this.model = model;
		initViews(context);
	}

	protected void initViews(Context context) {
		Context ct = getContext();
		LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_offical_sk2, this, true);
		primaryToggle = (ToggleButton) findViewById(R.id.toggle_primary);
		// Needs both the flag and readiness, so a flag left true for a plugin that is not ready
		// still shows the toggle off.
		primaryToggle.setChecked(model.setting.pluginSetting.pdfIsEnable && PluginUtil.isPdfPluginReady(ct));
		// The listener is attached after setChecked, so the initial state never triggers an
		// install or a flag write.
		primaryToggle.setOnCheckedChangeListener(this);
		secondaryToggle = (ToggleButton) findViewById(R.id.toggle_secondary);
		secondaryToggle.setChecked(model.setting.pluginSetting.comicIsEnable && PluginUtil.isComicPluginReady(ct));
		secondaryToggle.setOnCheckedChangeListener(this);
	
	}
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Context ct = getContext();
		if(primaryToggle == buttonView){
			if(isChecked){
				// The install call comes before the flag is set, so a failing install that throws
				// leaves the flag unchanged.
				PluginUtil.installPdfPlugin(ct);
				model.setting.pluginSetting.pdfIsEnable = true;
			}else{
				model.setting.pluginSetting.pdfIsEnable = false;
			}
		}else if(secondaryToggle == buttonView){
			if(isChecked){
				PluginUtil.installComicPlugin(ct);
				model.setting.pluginSetting.comicIsEnable = true;
			}else{
				model.setting.pluginSetting.comicIsEnable = false;
			}
		} 
	}

}
