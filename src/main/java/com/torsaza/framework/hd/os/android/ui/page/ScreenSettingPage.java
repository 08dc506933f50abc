/*
 * Binds screen settings to the viewer model: a brightness bar, an orientation picker, a night mode
 * toggle and a keep-screen-on toggle. Brightness moves made by the user are sent through
 * model.fireQuickAdjustment. They reuse one KJViewerQuickAdjustmentEventArgs created in the
 * constructor. Night mode goes through the model's day/night command. Keep-screen-on and
 * orientation read model.setting.globSetting. The constructor's context must be an Activity,
 * because initViews casts it to read the brightness.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ChoiceDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;

public class ScreenSettingPage extends ScrollView implements OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

	AndroidKJViewer model;
	TextView orientationText;
	private ToggleButton nightModeToggle;
	private ToggleButton keepScreenOnToggle;
	private View orientationRow;
	private SeekBar2 brightnessBar;
	private KJViewerQuickAdjustmentEventArgs settingUpdate;

	public ScreenSettingPage(Context context, AndroidKJViewer model) {
		super(context);
		this.model = model;
		// Created once and changed in place on each brightness event, so every event carries the
		// same object.
		settingUpdate = new KJViewerQuickAdjustmentEventArgs(model, 0, null);
		settingUpdate.tipGravity = 49;
		initViews(context);
	}

	protected void initViews(final Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent and added below with match-parent params, so the brightness
		// views are found through v before it joins this page.
		View v = inflater.inflate(R.layout.page_screen_setting, null);

		View row = v.findViewById(R.id.default_brightness);
		row.setOnClickListener(this);
		brightnessBar = (SeekBar2) v.findViewById(R.id.seek_brightness);
		// The listener is set before setProgress, so the initial setProgress reaches
		// onProgressChanged with fromUser false and is ignored there.
		brightnessBar.setOnSeekBarChangeListener(this);
		brightnessBar.setKeyProgressIncrement(1);
		brightnessBar.setDispBaseValue(2);
		brightnessBar.setMax(98);
		// The bar's range 0 to 98 stands for brightness 2 to 100. For example, a brightness of 0.5
		// gives 50 - 2 = 48.
		brightnessBar.setProgress((int) (ActivityUtil.getBrightness((Activity) context) * 100) - 2);

		this.addView(v, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		orientationText = (TextView) findViewById(R.id.text_orientation);
		orientationRow = findViewById(R.id.row_orientation);
		orientationRow.setOnClickListener(this);
		String[] allOrientations = context.getResources().getStringArray(R.array.screen_orientation);
		// orientation is a 1-based index into the screen_orientation array; 0 (not chosen yet) shows none.
		if (allOrientations != null && model.setting.globSetting.screenMode >= 1 && model.setting.globSetting.screenMode <= allOrientations.length) {
			orientationText.setText(allOrientations[model.setting.globSetting.screenMode - 1]);
		}

		nightModeToggle = (ToggleButton) findViewById(R.id.toggle_night);
		// Checked means night mode, which is the opposite of daytime reading.
		nightModeToggle.setChecked(!model.readingIsDaytimeMode());
		nightModeToggle.setOnCheckedChangeListener(this);
		keepScreenOnToggle = (ToggleButton) findViewById(R.id.toggle_screen_on);
		// A screenCanSuspend of 0 means keep the screen on, and that shows as checked.
		keepScreenOnToggle.setChecked(model.setting.globSetting.screenCanSuspend == 0);
		keepScreenOnToggle.setOnCheckedChangeListener(this);

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (nightModeToggle == buttonView) {
			// Only toggles when the model disagrees with the new state. For example, checking
			// night mode while the model is still in daytime sends one command, and a state that
			// already matches sends none.
			if (isChecked == model.readingIsDaytimeMode())
			model.onCmd_DayNeightMOde();
		} else if (keepScreenOnToggle == buttonView) {
			// Writes the inverse mapping of initViews: checked stores 0 and unchecked stores 1.
			model.setting.globSetting.screenCanSuspend = isChecked ? 0 : 1;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.default_brightness:
			brightnessBar.showNext();
			break;
		case R.id.row_orientation:
			ChoiceDialog picker = new ChoiceDialog(getContext());
			picker.setTitle(R.string.screen_orientation);
			// The stored mode is 1-based, so this passes its 0-based position in the same
			// screen_orientation array.
			picker.setChoiceItems(R.array.screen_orientation, model.setting.globSetting.screenMode - 1, new OrientationChoiceListener(this));
			picker.setNegativeButton(R.string.cancel, null);
			picker.build();
			picker.show();
			break;
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags on the inner SeekBar of brightnessBar are sent, so programmatic progress
		// changes send no event.
		if (fromUser && seekBar == brightnessBar.getSeekBar()) {
			settingUpdate.type = 1;
			// Adds back the offset of 2 used in initViews, so progress 48 sends 50.
			settingUpdate.value = Integer.valueOf(seekBar.getProgress()) + 2;
			model.fireQuickAdjustment(settingUpdate);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

}
