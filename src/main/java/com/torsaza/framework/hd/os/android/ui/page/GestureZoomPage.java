package com.torsaza.framework.hd.os.android.ui.page;

import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.hd.core.reader.BookModel;

/**
 * Handles only the zoom toggle, copying its state into settings.config.gesture.zoom.
 */
public class GestureZoomPage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton zoomToggle;

    private BookModel settings;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( zoomToggle == buttonView) {
            settings.config.gesture.zoom = isChecked;
            return;
        }
    }

    protected GestureZoomPage() {
        super(null);

    }
}
