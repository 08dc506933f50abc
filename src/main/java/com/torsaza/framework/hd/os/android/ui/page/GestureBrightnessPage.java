/*
 * Shows one toggle for settings.setting.txtGesture.gtlt2lbIsAdjustBrightness: initView loads its
 * state from the setting, and each change writes the new state back into the setting object
 * without saving it.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.R;

public class GestureBrightnessPage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton brightnessToggle;

    private AndroidKJViewer settings;

    public GestureBrightnessPage(Context context, AndroidKJViewer settings) {
        super(context);
        this.settings = settings;
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.gesture_divert_brightness_list, this, true);

        brightnessToggle = (ToggleButton) findViewById(R.id.brightnessToggle);
        // The state is set before the listener is attached, so loading it does not trigger a write
        // back.
        brightnessToggle.setChecked(settings.setting.txtGesture.gtlt2lbIsAdjustBrightness);
        brightnessToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (brightnessToggle == buttonView) {
            // Only this toggle is handled; any other button is ignored.
            settings.setting.txtGesture.gtlt2lbIsAdjustBrightness = isChecked;
            return;
        }
    }
}
