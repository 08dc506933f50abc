/*
 * Settings panel for the text background, made of a color picker and a preview image.
 * updatePreview reads the viewer's txtTheme.bkg and shows one of three things: a bundled image by
 * index, an image file, or a plain color. Picking a color writes it into the background and fires
 * a theme change. BackgroundChangeListener is registered with the viewer only while the page is
 * attached to a window.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.model.viewer.IKJViewerEventListener;
import com.torsaza.framework.model.viewer.config.TextBackground;
import com.torsaza.framework.model.viewer.config.Theme;
import android.graphics.BitmapFactory;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorChangeListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ColorPickerView2;
import com.torsaza.framework.hd.R;

public class AdjustBkgPage extends LinearLayout implements ColorChangeListener {

  /**
   * Viewer whose setting.txtTheme.bkg is read and edited; attach and detach call it without a null
   * check.
   */
  private AndroidKJViewer frame = null;
  private ColorPickerView2 colorPicker;

  private ImageView preview;

  /**
   * Added to frame on attach and removed on detach.
   */
  private IKJViewerEventListener changeListener = new BackgroundChangeListener(this);

  public AdjustBkgPage(Context context, AndroidKJViewer frame) {
    super(context);
    this.frame = frame;
    initViews(context);

  }

  public void updatePreview() {

    // The picker shows the theme color when no image is used, and white otherwise.
    TextBackground bkg = frame.setting.txtTheme.bkg;
    if ((null != frame) && !bkg.useImage) {
      colorPicker.setColor((frame.setting.txtTheme.bkg.bkColor));
    } else {
      colorPicker.setColor(Color.WHITE);
    }
    // Exceptions and Errors while setting the preview are printed, and the preview keeps its
    // previous content.
    try {

      if (bkg.useImage) {
        // -1 means a file path from getBkImage; other values are a 1-based index, so index 2 shows
        // Theme.BKG_IMG[1].
        int index = bkg.getBkImageRes();
        if (index != -1) {
          if (index >= 0 && index <= Theme.BKG_IMG.length) {
            preview.setImageResource(Theme.BKG_IMG[index - 1]);
          }
        } else {

          preview.setImageBitmap(BitmapFactory.decodeFile(bkg.getBkImage()));
        }
      } else {
        // Clears any image so the background color shows.
        preview.setImageDrawable(null);
        preview.setBackgroundColor(bkg.bkColor);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onColorChanged(int color) {
    if (null != frame) {
      // Writes the color into the background setting, then notifies viewer listeners with a null
      // argument.
      frame.setting.txtTheme.bkg.setColor(color);
      frame.fireChangeThemeEvent(null);
    }
  }

  protected void initViews(Context context) {
    LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
        Context.LAYOUT_INFLATER_SERVICE);
    // Inflates the layout into this view before the child lookups below.
    inflater.inflate(2130903189, this, true);

    this.setOrientation(LinearLayout.VERTICAL);

    colorPicker = (ColorPickerView2) findViewById(R.id.bkgcolor);
    colorPicker.setOnColorChangedListener(this);
    preview = (ImageView) findViewById(R.id.preview);
    // Clicks on the bookcase view go to BackgroundClickListener.
    findViewById(R.id.bookcase).setOnClickListener(new BackgroundClickListener(this));
    // Runs last because it needs colorPicker and preview.
    updatePreview();
  }

  @Override
  protected final void onAttachedToWindow() {
    super.onAttachedToWindow();
    frame.addListener(changeListener);
  }

  @Override
  protected final void onDetachedFromWindow() {
    frame.removeListener(changeListener);
    super.onDetachedFromWindow();
  }

}
