/*
 * ImageView that, while selected, draws a text label centred over its image after the base
 * drawing. The label, its pixel size (20 by default) and the initial selected state come from the
 * IndicatorView styled attributes. The text is measured once there.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.torsaza.framework.hd.R;

public class IndicatorView extends ImageView {
	public static int defaultValue = 0;

	private Context context;
	private String text;
	private int textSizePx;
	private int textColor = Color.WHITE;
	private float textWidth;
	private int textHeight;
	private Paint paint;
	private boolean selected;
	private boolean laidOut;

	///////////////////////////////////////
	// constructor
	///////////////////////////////////////
	public IndicatorView(Context context) {
		super(context);
		this.readAttributes(null);
	}

	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(attrs);
	}

	public IndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.readAttributes(attrs);
	}

	///////////////////////////////////////
	// private method
	///////////////////////////////////////
	private void readAttributes(AttributeSet attrs) {
		this.paint = new Paint();
		this.paint.setColor(this.textColor);
		this.paint.setAntiAlias(true);
		this.context = this.getContext();
		// Attributes are read by index: 0 is the text, 1 the selected flag and 2 the text size.
		TypedArray a = this.context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
		this.text = a.getString(0);
		this.textSizePx = a.getDimensionPixelSize(2, 20);
		this.paint.setTextSize(this.textSizePx);
		if (this.text != null) {
			this.textWidth = this.paint.measureText(this.text);
			// Height is taken as the text size, not from font metrics. With no text, both sizes
			// stay 0 and nothing is drawn.
			this.textHeight = this.textSizePx;
		}
		boolean selected = a.getBoolean(1, false);
		a.recycle();
		this.setSelected(selected);
	}

	////////////////////////////////////////
	// override method
	////////////////////////////////////////
	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		if (this.selected && (this.text != null) && this.laidOut) {
			// x = (width - textWidth) / 2. The ascent is negative, so subtracting it puts the
			// baseline one ascent below the top of the centred box; for height 40 and size 20 the
			// box top is 10.
			canvas.drawText(this.text, (this.getWidth() - this.textWidth) / 2f, ((this.getHeight() - this.textHeight) / 2f) - this.paint.ascent(), this.paint);
		}
	}

	@Override
	protected void onLayout(boolean bChanged, int left, int top, int right, int bottom) {
		super.onLayout(bChanged, left, top, right, bottom);
		if (bChanged) {
			// Stays true once any changed layout has run. Drawing waits for it so that getWidth
			// and getHeight are real.
			this.laidOut = true;
		}
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
		super.setSelected(selected);
	}

}
