/*
 * Offers one toggle that sets the volume key values for both the text and the picture keyboard at
 * once. It shows checked when the text keyboard's keyVolUp is 117. Turning it on stores 117 for up
 * and 116 for down in both keyboards, and turning it off stores 0 in all four fields. Changes are
 * not saved here.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.R;

public class KeyboardPage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton keyboardToggle;

    private AndroidKJViewer settings;

    public KeyboardPage(Context context, AndroidKJViewer settings) {
        super(context);
        this.settings = settings;
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.keyboard_list, this, true);

        keyboardToggle = (ToggleButton) findViewById(R.id.keyboardToggle);
        // Only the text keyboard's keyVolUp decides the initial state; the picture values and
        // keyVolDown are not checked.
        keyboardToggle.setChecked(settings.setting.txtKeyboard.keyVolUp == 117);
        keyboardToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (keyboardToggle == buttonView) {
            if (isChecked) {
                settings.setting.picKeyboard.keyVolUp = settings.setting.txtKeyboard.keyVolUp =
                        117;
                settings.setting.picKeyboard.keyVolDown = settings.setting.txtKeyboard.keyVolDown =
                        116;
            }
            else {
                // The chained assignment sets all four fields to 0.
                settings.setting.picKeyboard.keyVolUp = settings.setting.txtKeyboard.keyVolUp =
                        settings.setting.picKeyboard.keyVolDown = settings.setting.txtKeyboard.keyVolDown =
                                0;
            }
        }
    }
}
