/*
 * Settings panel for font size and color. A SeekBar2 holds the size as an offset from
 * MIN_FONT_SIZE, ranging from 0 to MAX_FONT_SIZE minus MIN_FONT_SIZE. User drags send a type-2
 * quick-adjustment event carrying the absolute size. The color picker writes font.color and fires
 * a theme change. refresh pulls both values from the viewer's txtTheme.font, and initViews calls
 * it once after wiring the views.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorChangeListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorPickerView2;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;
import com.torsaza.framework.hd.R;

public class AdjustFontPage extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    ColorChangeListener {

  private AndroidKJViewer frame = null;
  private ColorPickerView2 colorPicker;

  private SeekBar2 seekBar;
  /**
   * One event object, built with the viewer as source, is reused for every size change; only type
   * and value are set per change.
   */
  private KJViewerQuickAdjustmentEventArgs fontSettings;

  public AdjustFontPage(Context context, AndroidKJViewer frame) {
    super(context);
    this.frame = frame;
    fontSettings = new KJViewerQuickAdjustmentEventArgs(frame, 0, null);
    fontSettings.tipGravity = 49;
    initViews(context);
  }

  /**
   * Progress is the offset from ViewerSetting.Constant.MIN_FONT_SIZE. If min were 12, size 16 shows as progress 4.
   */
  public void refresh() {
    if (seekBar != null)
      seekBar.setProgress(frame.setting.txtTheme.font.size - ViewerSetting.Constant.MIN_FONT_SIZE);

    // colorPicker is not null-checked here, so refresh must run after initViews has set it.
    colorPicker.setColor((frame.setting.txtTheme.font.color));
  }

  @Override
  public void onColorChanged(int color) {
    if (null != frame) {
      frame.setting.txtTheme.font.color = color;
      frame.fireChangeThemeEvent(null);
    }
  }

  protected void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(2130903190, this, true);

    this.setOrientation(LinearLayout.VERTICAL);

    seekBar = (SeekBar2) findViewById(R.id.seekspace);
    seekBar.setOnSeekBarChangeListener(this);
    // Each key press moves one step, which is one unit of font size.
    seekBar.setKeyProgressIncrement(1);
    seekBar.setDispBaseValue(ViewerSetting.Constant.MIN_FONT_SIZE);
    // Example: with min 12 and max 40 the bar runs from 0 to 28.
    seekBar.setMax(ViewerSetting.Constant.MAX_FONT_SIZE - ViewerSetting.Constant.MIN_FONT_SIZE);
    // The next button calls showNext on the bar.
    findViewById(R.id.next).setOnClickListener(this);

    colorPicker = (ColorPickerView2) findViewById(R.id.colorPicker2);
    colorPicker.setOnColorChangedListener(this);
    refresh();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    case R.id.next:
      if (null != seekBar) {
        seekBar.showNext();
      }
      break;
    default:
      break;
    }
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    // Only user changes fire; setProgress from refresh reports fromUser false, so syncing the bar
    // sends no adjustment back.
    if (fromUser) {
      fontSettings.type = 2;
      // Converts back to an absolute size: progress 4 with min 12 sends 16.
      fontSettings.value = seekBar.getProgress() + ViewerSetting.Constant.MIN_FONT_SIZE;
      frame.fireQuickAdjustment(fontSettings);
    }
  }

  /**
   * Touch start and stop need no action, because sizes are sent on each progress change.
   */
  @Override
  public void onStartTrackingTouch(SeekBar arg0) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {

  }

}
