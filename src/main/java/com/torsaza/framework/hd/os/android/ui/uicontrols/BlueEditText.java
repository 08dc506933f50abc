/*
 * Text field that draws a border over its normal rendering: a line along the bottom edge plus
 * short upright ticks at the left and right ends, in one color when focused and another when not.
 * Stroke width and tick height come from 1 dp and 4 dp, converted to pixels in every constructor.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

public class BlueEditText extends EditText {

    public BlueEditText(Context context) {
        super(context);
        initDensity();
    }

    public BlueEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDensity();
    }

    public BlueEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDensity();
    }
    /**
     * The color of the border when it is not focused.
     */
    public int idleLineColor = 0xffc1c1c1;
    /**
     * The color of the border when it is focused.
     */
    public int focusedLineColor = 0xff0fc6dc;
    public float strokeWidth;
    public float verticalInset;
    private void initDensity() {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, displayMetrics);
        verticalInset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, displayMetrics);
    }
    public int viewHeight;
    public int viewWidth;
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        viewHeight = getHeight();
        viewWidth = getWidth();

        final boolean focused = isFocused();

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        if (focused) {
            paint.setColor(focusedLineColor);
        } else {
            paint.setColor(idleLineColor);
        }
        paint.setStrokeWidth(strokeWidth);
        canvas.drawLine(0, viewHeight - strokeWidth,
                viewWidth, viewHeight - strokeWidth, paint);
        canvas.drawLine(1, viewHeight - verticalInset, 1,
                viewHeight - strokeWidth, paint);
        // Example: at 2 pixels per dp, strokeWidth is 2 and verticalInset 8; in a 100-pixel-tall
        // view the bottom line sits at y 98 and the right tick, at x width minus 1, runs from y 92
        // to 99. At 1 pixel per dp rightInset stays 1.
        final float rightInset = strokeWidth > 1 ? strokeWidth - 1 : strokeWidth;
        canvas.drawLine(viewWidth - rightInset, viewHeight
                - verticalInset, viewWidth - rightInset, viewHeight
                - rightInset, paint);
    }

    /**
     * Only the focused color changes here; idleLineColor is set through its public field.
     */
    public void setLineColor(int focusedLineColor) {
        this.focusedLineColor = focusedLineColor;
    }
}
