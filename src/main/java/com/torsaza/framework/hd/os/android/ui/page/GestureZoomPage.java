/*
 * Creates no views of its own, and its only constructor passes a null context to ScrollView, so
 * zoomToggle is set only by code that assigns it.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.ToggleButton;

import com.torsaza.framework.os.android.model.AndroidKJViewer;

/**
 * Handles only the zoom toggle, copying its state into settings.setting.txtGesture.gtrt2tbIsDynaimcZoom.
 */
public class GestureZoomPage extends ScrollView implements CompoundButton.OnCheckedChangeListener {
    private ToggleButton zoomToggle;

    private AndroidKJViewer settings;

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if ( zoomToggle == buttonView) {
            settings.setting.txtGesture.gtrt2tbIsDynaimcZoom = isChecked;
            return;
        }
    }

    /**
     * Protected, so only subclasses or code in the same package can construct it.
     */
    protected GestureZoomPage() {
        super(null);

    }
}
