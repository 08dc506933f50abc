/*
 * Edits the four text padding values through four SeekBar2 bars and applies each user move
 * immediately. initView gives every bar the same density-scaled maximum and its stored padding,
 * then adds the inflated view to fill this layout. A user move writes the matching padding side
 * and fires a work-area size event, while refresh reloads all four bars from settings. Four
 * buttons each step one bar with showNext.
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
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;
import com.torsaza.framework.hd.R;

public class MarginSettingPage extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private SeekBar2 marginBar1, marginBar2, marginBar3, marginBar4;

    private AndroidKJViewer settings;
    private KJViewerQuickAdjustmentEventArgs preview;

    public MarginSettingPage(Context context, AndroidKJViewer settings) {
        super(context);
        this.settings = settings;
        preview = new KJViewerQuickAdjustmentEventArgs(settings, 0, null);
        preview.tipGravity = 49;
        initView(context);
    }

    /**
     * These setProgress calls are not from the user, so onProgressChanged ignores them and no
     * events fire.
     */
    public void refresh() {
        marginBar1.setProgress(settings.setting.txtTheme.padding.left);
        marginBar2.setProgress(settings.setting.txtTheme.padding.top);
        marginBar3.setProgress(settings.setting.txtTheme.padding.right);
        marginBar4.setProgress(settings.setting.txtTheme.padding.bottom);
    }

    protected void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        View view = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated with no root, so the XML root's layout params are not applied; the MATCH_PARENT
        // params passed to addView below are used instead.
        view = inflater.inflate(R.layout.setting_list_margin, null);

        // The context is cast to Activity, so this page must be created with an Activity.
        float density = ActivityUtil.getDensity((Activity) context);
        // The maximum is 50 dp truncated to pixels: density 1.5 gives 75, density 1.33 gives 66.
        int value = (int) (50 * density);
        marginBar1 = (SeekBar2) view.findViewById(R.id.MarginLeft);
        marginBar1.setOnSeekBarChangeListener(this);
        marginBar1.setKeyProgressIncrement(1);
        marginBar1.setMax(value);
        marginBar1.setProgress(settings.setting.txtTheme.padding.left);

        marginBar2 = (SeekBar2) view.findViewById(R.id.MarginTop);
        marginBar2.setOnSeekBarChangeListener(this);
        marginBar2.setKeyProgressIncrement(1);
        marginBar2.setMax(value);
        marginBar2.setProgress(settings.setting.txtTheme.padding.top);

        marginBar3 = (SeekBar2) view.findViewById(R.id.MarginRight);
        marginBar3.setOnSeekBarChangeListener(this);
        marginBar3.setKeyProgressIncrement(1);
        marginBar3.setMax(value);
        marginBar3.setProgress(settings.setting.txtTheme.padding.right);

        marginBar4 = (SeekBar2) view.findViewById(R.id.MarginBottom);
        marginBar4.setOnSeekBarChangeListener(this);
        marginBar4.setKeyProgressIncrement(1);
        marginBar4.setMax(value);
        marginBar4.setProgress(settings.setting.txtTheme.padding.bottom);

        view.findViewById(R.id.decMargin1).setOnClickListener(this);
        view.findViewById(R.id.incMargin1).setOnClickListener(this);
        view.findViewById(R.id.decMargin2).setOnClickListener(this);
        view.findViewById(R.id.incMargin2).setOnClickListener(this);

        addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Button to bar mapping: decMargin1 steps the left bar, incMargin1 the top, decMargin2 the
        // right and incMargin2 the bottom.
        switch (id) {
            case R.id.decMargin1:
                marginBar1.showNext();
                break;
            case R.id.incMargin1:
                marginBar2.showNext();
                break;
            case R.id.decMargin2:
                marginBar3.showNext();
                break;
            case R.id.incMargin2:
                marginBar4.showNext();
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        // Bars are matched through their inner SeekBar; the first match writes its side from the
        // bar's progress and fires the event, and padding is not saved here.
        if (marginBar1 != null && seekBar == marginBar1.getSeekBar()) {
            settings.setting.txtTheme.padding.left = seekBar.getProgress();
            settings.fireChangeWorkAreaSizeEvent(null);
        }
        else if (marginBar2 != null && seekBar == marginBar2.getSeekBar()) {
            settings.setting.txtTheme.padding.top = seekBar.getProgress();
            settings.fireChangeWorkAreaSizeEvent(null);
        }
        else if (marginBar3 != null && seekBar == marginBar3.getSeekBar()) {
            settings.setting.txtTheme.padding.right = seekBar.getProgress();
            settings.fireChangeWorkAreaSizeEvent(null);
        }
        else if (marginBar4 != null && seekBar == marginBar4.getSeekBar()) {
            settings.setting.txtTheme.padding.bottom = seekBar.getProgress();
            settings.fireChangeWorkAreaSizeEvent(null);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
