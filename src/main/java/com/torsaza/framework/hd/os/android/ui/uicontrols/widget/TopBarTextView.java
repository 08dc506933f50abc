/*
 * Text view that sizes itself from the screen width once, at construction, and sets a fixed
 * background color.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TopBarTextView extends TextView {

  private int screenWidth;
  private int barHeight;

  public TopBarTextView(Context context) {
    super(context);
    init();
  }

  public TopBarTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public TopBarTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private int barHeightFor(int width) {
    if (width <= 640) {
      // Widths up to 640 px give 320 minus 40 dp in pixels, e.g. 240 at density 2; wider screens
      // start from 384.
      return 320 - getInsetPx();
    } else {
      return 384 - getInsetPx();
    }
  }

  private void init() {
    screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
    barHeight = barHeightFor(screenWidth);
    setMinimumHeight(barHeight);
    setBackgroundColor(0xff0277bd);
    setTextSize(textSizeFor(screenWidth));
  }

  private int getInsetPx() {
    // The dp-to-pixel result is truncated toward zero.
    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
        getContext().getResources().getDisplayMetrics());
  }

  private int textSizeFor(int width) {
    if (width <= 640) {
      // setTextSize with a plain number uses scaled pixels, so these are 13 sp and 16 sp.
      return 13;
    } else {
      return 16;
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
  }
}
