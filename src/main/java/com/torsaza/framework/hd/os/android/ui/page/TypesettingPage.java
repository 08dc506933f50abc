/*
 * Shows a typesetting options page bound to settings.setting.txtTypeset. Four toggles mirror four
 * boolean fields and write changes straight back into them. The vertical toggle also fires a theme
 * change event on the settings object. A value row shows the current blank-compression choice and
 * opens a single-choice dialog whose result goes to a ValueChoiceListener that holds this page.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;

/**
 * 排版
 * 
 */
public class TypesettingPage extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	private ToggleButton firstToggle;
	private ToggleButton secondToggle;
	private ToggleButton thirdToggle;
	private ToggleButton fourthToggle;
	private View valueRow;
	TextView valueText;
	AndroidKJViewer settings;

	public TypesettingPage(Context context, AndroidKJViewer settings) {
		super(context);
		this.settings = settings;
		initView(context);
	}

	protected void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		layoutInflater.inflate(2130903234, this, true);
		
		firstToggle = (ToggleButton)findViewById(2131493646);
		// Each toggle is set from settings before its listener is attached, so showing the stored
		// value writes nothing back.
		firstToggle.setChecked(this.settings.setting.txtTypeset.isFirstLineIndent);
		firstToggle.setOnCheckedChangeListener(this);
		
		secondToggle = (ToggleButton)findViewById(2131493647);
		secondToggle.setChecked(this.settings.setting.txtTypeset.isSmartEnter);
		secondToggle.setOnCheckedChangeListener(this);
		
		thirdToggle = (ToggleButton)findViewById(2131493648);
		thirdToggle.setChecked(this.settings.setting.txtTypeset.isWordBreak);
		thirdToggle.setOnCheckedChangeListener(this);
		
		fourthToggle = (ToggleButton)findViewById(2131493649);
		fourthToggle.setChecked(this.settings.setting.txtTypeset.isVertical);
		fourthToggle.setOnCheckedChangeListener(this);		
			
		valueText = (TextView)findViewById(2131493645);
		
		valueRow = findViewById(2131493644);		
		valueRow.setOnClickListener(this);
        // The stored count is offset by one to index the string array: a count of -1 shows entry
        // 0, and a count of 2 shows entry 3. When the index is past the array's end, the layout's
        // default text stays.
        String[] stringArray = context.getResources().getStringArray(2131427378);                
        if ((stringArray != null) && (settings.setting.txtTypeset.zipBlankCount + 1 < stringArray.length))                
        	valueText.setText(stringArray[settings.setting.txtTypeset.zipBlankCount + 1]);
	}
	
	@Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    	if (firstToggle == buttonView)
    		this.settings.setting.txtTypeset.isFirstLineIndent = isChecked;
    	else if (secondToggle == buttonView){
    		this.settings.setting.txtTypeset.isSmartEnter = isChecked;
    	}
    	else if (thirdToggle == buttonView){
    		this.settings.setting.txtTypeset.isWordBreak = isChecked;
    	}
    	else if (fourthToggle == buttonView){
    		// Of the four options, only the vertical one also fires fireChangeThemeEvent(null).
    		this.settings.setting.txtTypeset.isVertical = isChecked;
    		this.settings.fireChangeThemeEvent(null);
    	}
    }
    	
    @Override
    public void onClick(View v) {    	
    	if (valueRow == v)
    	{
    		ChoiceDialog choice = new ChoiceDialog(getContext());
    		choice.setTitle(2131297023);    		
    		// The preselected item uses the same offset by one as the label in initView.
    		choice.setSingleChoiceItems(2131427378, settings.setting.txtTypeset.zipBlankCount + 1, new ValueChoiceListener(this));
    		choice.setNegativeButton(2131297222, null);
    		// The dialog is built before it is shown.
    		choice.build();
    		choice.show();
    	}
    }
}
