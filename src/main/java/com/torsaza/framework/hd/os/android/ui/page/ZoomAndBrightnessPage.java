/*
 * Builds a panel with a zoom slider and a screen-brightness slider, and turns user moves of either
 * slider into quick-adjustment events on the viewer passed to the constructor. The constructor
 * keeps the viewer and creates one event object; every later slider change overwrites its type and
 * value and fires that same instance again. initViews inflates the layout, sets each slider's
 * range and starting position from the picture zoom and the activity brightness, and hides the
 * zoom row for other document types.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.PicDocument;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;

public class ZoomAndBrightnessPage extends LinearLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener {
    private AndroidKJViewer readerContext;
    private SeekBar2 zoomSeekBar;
    private SeekBar2 brightnessSeekBar;

    private KJViewerQuickAdjustmentEventArgs displaySettings;

    public ZoomAndBrightnessPage(Context context, AndroidKJViewer context2) {
        super(context);
        readerContext = context2;
        displaySettings = new KJViewerQuickAdjustmentEventArgs(context2, 0, null);
        displaySettings.tipGravity = 49;
        initViews(context);
    }

    protected void initViews(Context context) {
        setOrientation(VERTICAL);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View layout = inflater.inflate(2130903223, null);

        zoomSeekBar = (SeekBar2) layout.findViewById(2131493585);
        zoomSeekBar.setOnSeekBarChangeListener(this);
        zoomSeekBar.setKeyProgressIncrement(1);
        zoomSeekBar.setDispBaseValue(2);
        // Zoom progress runs 0..48, which onProgressChanged maps to event values 20..500 through
        // progress*10+20.
        zoomSeekBar.setMax(48);

        switch (readerContext.getDocType()) {
            case 3:
                PicDocument pscs = (PicDocument) readerContext.doc;
                // The starting thumb position is zoom*10-2, matching progress*10+20; for example,
                // a zoom of 1.5 puts the thumb at 13.
                zoomSeekBar.setProgress((int) (pscs.getZoomScale() * 10.0F - 2.0F));
                break;
            default:
                // only zoomable documents show the zoom controls
                layout.findViewById(2131493583).setVisibility(View.GONE);
                layout.findViewById(2131493064).setVisibility(View.GONE);
                break;
        }

        brightnessSeekBar = (SeekBar2) layout.findViewById(2131493587);
        brightnessSeekBar.setOnSeekBarChangeListener(this);
        brightnessSeekBar.setKeyProgressIncrement(1);
        brightnessSeekBar.setDispBaseValue(2);
        // Brightness progress runs 0..98 and is sent as progress+2 with type 1, so values span
        // 2..100 and never reach 0.
        brightnessSeekBar.setMax(98);

        // The context must be an Activity or this cast throws. Brightness is scaled to a percent
        // and shifted down by 2 for the slider: 0.5 gives 50, a thumb at 48, and moving back to 48
        // sends 50.
        int brightness = (int) (ActivityUtil.getBrightness((Activity) context) * 100.0F);
        brightnessSeekBar.setProgress(brightness - 2);

        layout.findViewById(2131493584).setOnClickListener(this);
        layout.findViewById(2131493586).setOnClickListener(this);
        addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131493584:
                zoomSeekBar.showNext();
                break;

            case 2131493586:
                brightnessSeekBar.showNext();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are forwarded, so the setProgress calls in initViews do not fire
        // adjustments.
        if (fromUser) {
            // The reported bar is matched against each SeekBar2's inner bar from getSeekBar().
            if (seekBar == zoomSeekBar.getSeekBar()) {
                switch (readerContext.getDocType()) {
                    case 3:
                        displaySettings.type = 3;
                        // Progress 13 gives 13*10+20 = 150; zoom events carry type 3 and are sent
                        // only for type 3 documents.
                        displaySettings.value = (int) (seekBar.getProgress() * 10 + 20.0F);
                        readerContext.fireQuickAdjustment(displaySettings);
                        break;
                }
            } else if (seekBar == brightnessSeekBar.getSeekBar()) {
                displaySettings.type = 1;
                displaySettings.value = Integer.valueOf(seekBar.getProgress()).intValue() + 2;
                readerContext.fireQuickAdjustment(displaySettings);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar arg0) {
    }
}
