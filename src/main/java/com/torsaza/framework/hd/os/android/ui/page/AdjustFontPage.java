package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.torsaza.framework.hd.reader.model.BookModel;
import com.torsaza.framework.hd.reader.model.DisplaySettings;
import com.torsaza.framework.hd.reader.model.setting.FontRange;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorChangeListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorPickerView2;
import com.torsaza.framework.hd.os.android.ui.uicontrols.SeekBar2;
import com.torsaza.framework.hd.R;

/**
 * Font page: a size seek bar and a color picker. Both write into the frame's display settings.
 */
public class AdjustFontPage extends LinearLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
    ColorChangeListener {

  private BookModel frame = null;
  private ColorPickerView2 colorPicker;

  private SeekBar2 seekBar;
  private DisplaySettings fontSettings;

  public AdjustFontPage(Context context, BookModel frame) {
    super(context);
    this.frame = frame;
    // One DisplaySettings object is reused for every size change. Its type and action are fixed
    // before each apply.
    fontSettings = new DisplaySettings(frame, 0);
    fontSettings.type = 49;
    initViews(context);
  }

  /**
   * Progress is the offset from FontRange.min. If min were 12, size 16 shows as progress 4.
   */
  public void updateViews() {
    if (seekBar != null)
      seekBar.setProgress(frame.settings.display.font.size - FontRange.min);

    colorPicker.setColor((frame.settings.display.font.color));
  }

  @Override
  public void onColorChanged(int color) {
    if (null != frame) {
      frame.settings.display.font.color = color;
      frame.refresh(null);
    }
  }

  protected void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(2130903190, this, true);

    this.setOrientation(LinearLayout.VERTICAL);

    seekBar = (SeekBar2) findViewById(R.id.seekspace);
    seekBar.setOnSeekBarChangeListener(this);
    seekBar.setKeyProgressIncrement(1);
    seekBar.setDispBaseValue(FontRange.min);
    // The range is max - min, so progress 0..max-min covers min..max. The display base shows the
    // real size.
    seekBar.setMax(FontRange.max - FontRange.min);
    findViewById(R.id.next).setOnClickListener(this);

    colorPicker = (ColorPickerView2) findViewById(R.id.colorPicker2);
    colorPicker.setOnColorChangedListener(this);
    updateViews();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
    // Next asks the seek bar to show its next item.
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
    // Only user drags apply a size. setProgress from updateViews reports fromUser false, so it
    // does not re-apply.
    if (fromUser) {
      fontSettings.action = 2;
      fontSettings.value = seekBar.getProgress() + FontRange.min;
      frame.apply(fontSettings);
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar arg0) {

  }

  @Override
  public void onStopTrackingTouch(SeekBar arg0) {

  }

}
