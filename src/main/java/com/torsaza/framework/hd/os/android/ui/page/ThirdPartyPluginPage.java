package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.os.android.util.FileUtil;

/**
 * 第三方插件
 * 
 */
public class ThirdPartyPluginPage extends ScrollView implements CompoundButton.OnCheckedChangeListener{
	private ToggleButton firstToggle;
	private ToggleButton secondToggle;
	private BookModel settings;
	
	public ThirdPartyPluginPage(Context context, BookModel settings) {
		super(context);
		this.settings = settings;
		initView(context);
	}

	protected void initView(Context context) {
		Context ctx = getContext();
		LayoutInflater layoutInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(2130903231, this, true);
		
		firstToggle = (ToggleButton)findViewById(2131493551);
		// A toggle shows on only when the plugin is enabled in settings and FileUtil also reports
		// it present.
		firstToggle.setChecked(this.settings.config.plugins.firstEnabled && FileUtil.hasFirstPlugin(ctx));
		// The listener is attached after setChecked, so the initial state does not trigger an
		// install.
		firstToggle.setOnCheckedChangeListener(this);
		secondToggle = (ToggleButton)findViewById(2131493553);
		secondToggle.setChecked(this.settings.config.plugins.secondEnabled && FileUtil.hasSecondPlugin(ctx));
		secondToggle.setOnCheckedChangeListener(this);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Context ctx = getContext();
    	if (firstToggle == buttonView){
    		if (isChecked){
    			FileUtil.installFirstPlugin(ctx);
    			
    			this.settings.config.plugins.firstEnabled = true;
    		}
    		else
    		{
    			this.settings.config.plugins.firstEnabled = false;
    		}
    	}
    	else if (secondToggle == buttonView){
    		if (isChecked)
    		{
    			FileUtil.installSecondPlugin(ctx);
    			
    			this.settings.config.plugins.secondEnabled = true;
    		}
    		else
    		{
    			this.settings.config.plugins.secondEnabled = false;
    		}
    	}
    }
}
