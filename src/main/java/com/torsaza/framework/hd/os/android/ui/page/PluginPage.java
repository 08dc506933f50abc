/*
 * Shows six plugin toggles whose state lives in the static ApplicationInfo.setting.pluginSetting.
 * Each toggle sits in a clickable row. refreshToggles sets the checked states, and it runs before
 * any listener is attached. After that, every state change goes through onCheckedChanged, whether
 * it comes from tapping a toggle or a row, or from a later refreshToggles call. Checking the
 * first, second, third, fourth or sixth toggle runs that plugin's install or enable call and sets
 * its flag. Unchecking only clears the flag.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.util.PluginUtil;

/**
 * Page of six plugin toggles whose state lives in the global ApplicationInfo.setting. Tapping a row
 * flips that row's toggle.
 */
public class PluginPage extends ScrollView implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private ToggleButton firstToggle;
	private ToggleButton secondToggle;
	private ViewGroup firstToggleRow;
	private ViewGroup secondToggleRow;
	private ToggleButton thirdToggle;
	private ToggleButton fourthToggle;
	private ViewGroup thirdToggleRow;
	private ViewGroup fourthToggleRow;
	private ToggleButton fifthToggle;
	private ToggleButton sixthToggle;
	private ViewGroup fifthToggleRow;
	private ViewGroup sixthToggleRow;

	public PluginPage(Context context) {
		super(context);
		initViews(context);
	}

	protected void initViews(Context context) {
		Context ct = getContext();
		LayoutInflater inflater = (LayoutInflater) ct.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.page_plugins, this, true);
		secondToggleRow = (ViewGroup) findViewById(R.id.toggle_row_secondary_content);
		firstToggleRow = (ViewGroup) findViewById(R.id.toggle_row_primary_content);
		// A row click goes to onClick, which flips the toggle programmatically and so reaches
		// onCheckedChanged the same way a direct toggle tap does.
		firstToggleRow.setOnClickListener(this);
		secondToggleRow.setOnClickListener(this);
		firstToggle = (ToggleButton) findViewById(R.id.toggle_primary);
		secondToggle = (ToggleButton) findViewById(R.id.toggle_secondary);
		thirdToggleRow = (ViewGroup) findViewById(R.id.toggle_row_third_content);
		fourthToggleRow = (ViewGroup) findViewById(R.id.toggle_row_fourth_content);
		thirdToggleRow.setOnClickListener(this);
		fourthToggleRow.setOnClickListener(this);
		fifthToggleRow = (ViewGroup) findViewById(R.id.toggle_row_fifth_content);
		sixthToggleRow = (ViewGroup) findViewById(R.id.toggle_row_sixth_content);
		fifthToggleRow.setOnClickListener(this);
		sixthToggleRow.setOnClickListener(this);
		// Rows five and six are hidden, so they cannot be tapped. Their toggles are still looked
		// up, refreshed and given listeners below.
		fifthToggleRow.setVisibility(View.GONE);
		sixthToggleRow.setVisibility(View.GONE);
		thirdToggle = (ToggleButton) findViewById(R.id.toggle_third);
		fourthToggle = (ToggleButton) findViewById(R.id.toggle_fourth);
		fifthToggle = (ToggleButton) findViewById(R.id.toggle_fifth);
		sixthToggle = (ToggleButton) findViewById(R.id.toggle_sixth);
		// Runs before the listeners are attached, so the initial state installs nothing and
		// writes no config.
		refreshToggles(ct);
		firstToggle.setOnCheckedChangeListener(this);
		secondToggle.setOnCheckedChangeListener(this);
		thirdToggle.setOnCheckedChangeListener(this);
		fourthToggle.setOnCheckedChangeListener(this);
		fifthToggle.setOnCheckedChangeListener(this);
		sixthToggle.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Context ct = getContext();
		if (firstToggle == buttonView) {
			if (isChecked) {
				// The install runs before the flag is set, so the flag becomes true only once the
				// install call has returned.
				PluginUtil.installPdfPlugin(ct);
				ApplicationInfo.setting.pluginSetting.pdfIsEnable = true;
			} else {
				ApplicationInfo.setting.pluginSetting.pdfIsEnable = false;
			}
		} else if (secondToggle == buttonView) {
			if (isChecked) {
				PluginUtil.installComicPlugin(ct);
				ApplicationInfo.setting.pluginSetting.comicIsEnable = true;
			} else {
				ApplicationInfo.setting.pluginSetting.comicIsEnable = false;
			}
		} else if (thirdToggle == buttonView) {
			if (isChecked) {
				// The third toggle stores its state in mxIsEnable, but refreshToggles reads
				// hasReaderPlugin instead of that flag.
				PluginUtil.installReaderPlugin(ct);
				ApplicationInfo.setting.pluginSetting.mxIsEnable = true;
			} else {
				ApplicationInfo.setting.pluginSetting.mxIsEnable = false;
			}
		} else if (fourthToggle == buttonView) {
			if (isChecked) {
				PluginUtil.installVoicePlugin(ct);
				ApplicationInfo.setting.pluginSetting.voiceIsEnable = true;
			} else {
				ApplicationInfo.setting.pluginSetting.voiceIsEnable = false;
			}
		} else if (fifthToggle == buttonView) {
		} else if (sixthToggle == buttonView) {
			if (isChecked) {
				PluginUtil.enableSixthPlugin(ct);
				ApplicationInfo.setting.pluginSetting.sixthIsEnable = true;
			} else {
				ApplicationInfo.setting.pluginSetting.sixthIsEnable = false;
			}
		}
	}

	/**
	 * The first two toggles need both the stored flag and readiness. The third to sixth reflect
	 * readiness only and ignore their stored flags.
	 */
	public void refreshToggles(Context ct) {
		// Example: if pdfIsEnable is true but isPdfPluginReady returns false, the first toggle
		// shows unchecked.
		firstToggle.setChecked(ApplicationInfo.setting.pluginSetting.pdfIsEnable && PluginUtil.isPdfPluginReady(ct));
		secondToggle.setChecked(ApplicationInfo.setting.pluginSetting.comicIsEnable && PluginUtil.isComicPluginReady(ct));
		thirdToggle.setChecked(PluginUtil.hasReaderPlugin(ct));
		fourthToggle.setChecked(PluginUtil.hasVoicePlugin(ct));
		fifthToggle.setChecked(PluginUtil.isFifthPluginReady(ct));
		sixthToggle.setChecked(PluginUtil.isSixthPluginReady(ct));
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by view id. Each case inverts its toggle's current state, so tapping a
		// row twice returns it to where it started.
		switch (v.getId()) {
		case R.id.toggle_row_primary_content:
			firstToggle.setChecked(!firstToggle.isChecked());
			break;
		case R.id.toggle_row_secondary_content:
			secondToggle.setChecked(!secondToggle.isChecked());
			break;
		case R.id.toggle_row_third_content:
			thirdToggle.setChecked(!thirdToggle.isChecked());
			break;
		case R.id.toggle_row_fourth_content:
			fourthToggle.setChecked(!fourthToggle.isChecked());
			break;
		case R.id.toggle_row_fifth_content:
			fifthToggle.setChecked(!fifthToggle.isChecked());
			break;
		case R.id.toggle_row_sixth_content:
			sixthToggle.setChecked(!sixthToggle.isChecked());
			break;
		}
	}

}
