/*
 * Shows a settings page for four plugins, each with a row and a toggle; tapping a row flips its
 * toggle. A toggle change goes through onCheckedChanged, which may install a plugin and records
 * the enable flag in the shared ApplicationInfo.setting.pluginSetting. The third and fourth rows
 * are hidden at start, and the third toggle's change has no effect. initView syncs the toggles
 * with PluginUtil before attaching listeners. Later calls to refreshToggles therefore run through
 * the change handler whenever a toggle's state differs.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.util.PluginUtil;

/**
 * 第三方插件
 * 
 */
public class TPPluginPage extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private ToggleButton firstToggle;
	private ToggleButton secondToggle;
	private ViewGroup firstRow;
	private ViewGroup secondRow;
	private ToggleButton thirdToggle;
	private ToggleButton fourthToggle;
	private ViewGroup thirdRow;
	private ViewGroup fourthRow;

	public TPPluginPage(Context context) {
		super(context);
		initView(context);
	}


	protected void initView(Context context) {
		Context ctx = getContext();
		LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(2130903232, this, true);
		
		firstRow = (ViewGroup)findViewById(2131493548);
		secondRow = (ViewGroup)findViewById(2131493549);

		firstRow.setOnClickListener(this);
		secondRow.setOnClickListener(this);
		
		thirdRow = (ViewGroup)findViewById(2131493633);
		fourthRow = (ViewGroup)findViewById(2131493634);
		thirdRow.setOnClickListener(this);
		fourthRow.setOnClickListener(this);
		// The hidden rows still get click listeners, and their toggles are still looked up and
		// wired below.
		thirdRow.setVisibility(View.GONE);
		fourthRow.setVisibility(View.GONE);
		
		firstToggle = (ToggleButton)findViewById(2131493551);
		secondToggle = (ToggleButton)findViewById(2131493553);
		thirdToggle = (ToggleButton)findViewById(2131493555);
		fourthToggle = (ToggleButton)findViewById(2131493557);
		
		// Runs before the listeners are attached, so the initial state installs nothing.
		refreshToggles(ctx);
		firstToggle.setOnCheckedChangeListener(this);
		secondToggle.setOnCheckedChangeListener(this);
		thirdToggle.setOnCheckedChangeListener(this);
		fourthToggle.setOnCheckedChangeListener(this);
	}
	
	/**
	 * Turning a toggle on by the user calls the install method and sets the enabled flag.
	 */
	public void refreshToggles(Context ctx) {
		this.firstToggle.setChecked(PluginUtil.hasReaderPlugin(ctx));
		this.secondToggle.setChecked(PluginUtil.hasVoicePlugin(ctx));
		this.thirdToggle.setChecked(PluginUtil.isPdfPluginReady(ctx));
		this.fourthToggle.setChecked(PluginUtil.isComicPluginReady(ctx));
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Dispatch is by object identity against the four fields; a button that matches none of
		// them is ignored.
		Context ctx = getContext();
    	if (firstToggle == buttonView){
    		if (isChecked){
    			// On a switch to on, the install call runs before the flag is set.
    			PluginUtil.installReaderPlugin(ctx);
    			
    			ApplicationInfo.setting.pluginSetting.mxIsEnable = true;
    		}
    		else
    		{
    			// Turning the toggle off only clears the flag; no uninstall call is made.
    			ApplicationInfo.setting.pluginSetting.mxIsEnable = false;
    		}
    	}
    	else if (secondToggle == buttonView){
    		if (isChecked)
    		{
    			PluginUtil.installVoicePlugin(ctx);
    			
    			ApplicationInfo.setting.pluginSetting.voiceIsEnable = true;
    		}
    		else
    		{
    			ApplicationInfo.setting.pluginSetting.voiceIsEnable = false;
    		}
    	}
    	else if (thirdToggle == buttonView){
    		// 第三个开关不做处理
    	}
    	else if (fourthToggle == buttonView){
    		if (isChecked)
    		{
    			// The fourth toggle installs the comic plugin and updates comicIsEnable.
    			PluginUtil.installComicPlugin(ctx);
    			
    			ApplicationInfo.setting.pluginSetting.comicIsEnable = true;
    		}
    		else
    		{
    			ApplicationInfo.setting.pluginSetting.comicIsEnable = false;
    		}
    	}
    }

	@Override
    public void onClick(View v) {
		// The case values must equal the row ids looked up in initView. Because setChecked fires
		// onCheckedChanged, tapping a row has the same effect as tapping its toggle.
		switch(v.getId()){
		case 2131493548:
			this.firstToggle.setChecked(this.firstToggle.isChecked() ? false : true);
			break;
			
		case 2131493549:
			this.secondToggle.setChecked(this.secondToggle.isChecked() ? false : true);
			break;
			
		case 2131493633:
			this.thirdToggle.setChecked(this.thirdToggle.isChecked() ? false : true);
			break;
			
		case 2131493634:
			this.fourthToggle.setChecked(this.fourthToggle.isChecked() ? false : true);
			break;
		}
    }
}
