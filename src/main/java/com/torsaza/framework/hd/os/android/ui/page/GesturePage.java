package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.R;

/**
 * Five toggles, each bound to one flag in settings.config.gesture. Changes go to the config object
 * only; nothing here saves them.
 */
public class GesturePage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton tapTurnToggle, brightnessToggle, zoomToggle, longPressToggle, swipeTurnToggle;

    private BookModel settings;

    public GesturePage(Context context, BookModel settings) {
        super(context);
        this.settings = settings;
        initView(context);
    }

    protected void initView(Context context) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.gesture_list, this, true);

        tapTurnToggle = (ToggleButton) findViewById(R.id.tapTurnToggle);
        // Each toggle is set before its listener is attached, so loading values never fires
        // onCheckedChanged.
        tapTurnToggle.setChecked(settings.config.gesture.tapTurn);
        tapTurnToggle.setOnCheckedChangeListener(this);

        swipeTurnToggle = (ToggleButton) findViewById(R.id.swipeTurnToggle);
        swipeTurnToggle.setChecked(settings.config.gesture.swipeTurn);
        swipeTurnToggle.setOnCheckedChangeListener(this);

        brightnessToggle = (ToggleButton) findViewById(R.id.brightnessToggle);
        brightnessToggle.setChecked(settings.config.gesture.brightness);
        brightnessToggle.setOnCheckedChangeListener(this);

        zoomToggle = (ToggleButton) findViewById(R.id.zoomToggle);
        zoomToggle.setChecked(settings.config.gesture.zoom);
        zoomToggle.setOnCheckedChangeListener(this);

        longPressToggle = (ToggleButton) findViewById(R.id.longPressToggle);
        longPressToggle.setChecked(settings.config.gesture.longPress);
        longPressToggle.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Buttons are matched by identity, and an unknown button is ignored.
        if (tapTurnToggle == buttonView) {
            settings.config.gesture.tapTurn = isChecked;
            return;
        }
        if (brightnessToggle == buttonView) {
            settings.config.gesture.brightness = isChecked;
            return;
        }
        if (zoomToggle == buttonView) {
            settings.config.gesture.zoom = isChecked;
            return;
        }
        if (longPressToggle == buttonView) {
            settings.config.gesture.longPress = isChecked;
            return;
        }
        if (swipeTurnToggle == buttonView) {
            settings.config.gesture.swipeTurn = isChecked;
            return;
        }
    }
}
