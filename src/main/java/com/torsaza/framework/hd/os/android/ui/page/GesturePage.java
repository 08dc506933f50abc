/*
 * Presents five toggles for gesture options in settings.setting.txtGesture, each set from its
 * field before its listener is attached so that setup writes nothing back. Boolean fields map
 * directly to the checked state, while gtclkMode and gtlongClkMode are integers that a toggle
 * reads as checked when equal to 1 or 131 and writes as that value or 0. Changes go only into the
 * setting object; nothing here saves them.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.R;

public class GesturePage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton tapTurnToggle, brightnessToggle, zoomToggle, longPressToggle, swipeTurnToggle;

    private AndroidKJViewer settings;

    public GesturePage(Context context, AndroidKJViewer settings) {
        super(context);
        this.settings = settings;
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.gesture_list, this, true);

        tapTurnToggle = (ToggleButton) findViewById(R.id.tapTurnToggle);
        // Checked only when gtclkMode is exactly 1; any other value shows unchecked, and
        // unchecking later stores 0, not the earlier value.
        tapTurnToggle.setChecked(settings.setting.txtGesture.gtclkMode == 1);
        tapTurnToggle.setOnCheckedChangeListener(this);

        swipeTurnToggle = (ToggleButton) findViewById(R.id.swipeTurnToggle);
        swipeTurnToggle.setChecked(settings.setting.txtGesture.gtl2rIsTurnPage);
        swipeTurnToggle.setOnCheckedChangeListener(this);

        brightnessToggle = (ToggleButton) findViewById(R.id.brightnessToggle);
        brightnessToggle.setChecked(settings.setting.txtGesture.gtlt2lbIsAdjustBrightness);
        brightnessToggle.setOnCheckedChangeListener(this);

        zoomToggle = (ToggleButton) findViewById(R.id.zoomToggle);
        zoomToggle.setChecked(settings.setting.txtGesture.gtrt2tbIsDynaimcZoom);
        zoomToggle.setOnCheckedChangeListener(this);

        longPressToggle = (ToggleButton) findViewById(R.id.longPressToggle);
        // Same rule with 131: any other stored value shows unchecked and becomes 0 once the toggle
        // is turned off.
        longPressToggle.setChecked(settings.setting.txtGesture.gtlongClkMode == 131);
        longPressToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Toggles are matched by identity; the first match writes its field and returns.
        if (tapTurnToggle == buttonView) {
            settings.setting.txtGesture.gtclkMode = isChecked ? 1 : 0;
            return;
        }
        if (brightnessToggle == buttonView) {
            settings.setting.txtGesture.gtlt2lbIsAdjustBrightness = isChecked;
            return;
        }
        if (zoomToggle == buttonView) {
            settings.setting.txtGesture.gtrt2tbIsDynaimcZoom = isChecked;
            return;
        }
        if (longPressToggle == buttonView) {
            settings.setting.txtGesture.gtlongClkMode = isChecked ? 131 : 0;
            return;
        }
        if (swipeTurnToggle == buttonView) {
            settings.setting.txtGesture.gtl2rIsTurnPage = isChecked;
            return;
        }
    }
}
