/*
 * Shows a two-toggle plugin page that reads and writes a settings object passed in by the caller
 * instead of the global ApplicationInfo setting. Each toggle starts checked only when its plugin
 * is both enabled in settings and reported present by PluginUtil. Its listener is attached after
 * that, so the starting state triggers no install. Turning a toggle on installs the plugin and
 * sets its enable flag; turning it off only clears the flag.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.util.PluginUtil;

/**
 * 第三方插件
 * 
 */
public class ThirdPartyPluginPage extends ScrollView implements CompoundButton.OnCheckedChangeListener{
	private ToggleButton firstToggle;
	private ToggleButton secondToggle;
	/**
	 * Must be non-null before initView runs, because initView reads it during construction.
	 */
	private AndroidKJViewer settings;
	
	public ThirdPartyPluginPage(Context context, AndroidKJViewer settings) {
		super(context);
		this.settings = settings;
		initView(context);
	}

	protected void initView(Context context) {
		Context ctx = getContext();
		LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(2130903231, this, true);
		
		firstToggle = (ToggleButton)findViewById(2131493551);
		// A toggle shows on only when the plugin is enabled in settings and PluginUtil also reports
		// it present.
		firstToggle.setChecked(this.settings.setting.pluginSetting.mxIsEnable && PluginUtil.hasReaderPlugin(ctx));
		firstToggle.setOnCheckedChangeListener(this);
		secondToggle = (ToggleButton)findViewById(2131493553);
		secondToggle.setChecked(this.settings.setting.pluginSetting.voiceIsEnable && PluginUtil.hasVoicePlugin(ctx));
		secondToggle.setOnCheckedChangeListener(this);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatch is by object identity; a button other than these two is ignored.
		Context ctx = getContext();
    	if (firstToggle == buttonView){
    		if (isChecked){
    			PluginUtil.installReaderPlugin(ctx);
    			
    			this.settings.setting.pluginSetting.mxIsEnable = true;
    		}
    		else
    		{
    			this.settings.setting.pluginSetting.mxIsEnable = false;
    		}
    	}
    	else if (secondToggle == buttonView){
    		if (isChecked)
    		{
    			PluginUtil.installVoicePlugin(ctx);
    			
    			this.settings.setting.pluginSetting.voiceIsEnable = true;
    		}
    		else
    		{
    			this.settings.setting.pluginSetting.voiceIsEnable = false;
    		}
    	}
    }
}
