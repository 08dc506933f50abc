package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker strip: the upper band is a hue bar, the lower band runs from white through the
 * picked hue to black. A touch picks the colour under the finger and tells the listener.
 */
public class ColorPickerView2 extends View {
    private static final int[] HUES = new int[]{0xffff0000, 0xffffff00, 0xff00ff00, 0xff00ffff,
            0xff0000ff, 0xffff00ff, 0xffff0000};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int hueColor = 0xffff0000;
    private int color = Color.BLACK;
    private ColorChangeListener listener;

    public ColorPickerView2(Context context) {
        super(context);
        init();
    }

    public ColorPickerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        markPaint.setStyle(Paint.Style.STROKE);
        markPaint.setStrokeWidth(3);
    }

    public void setOnColorChangedListener(ColorChangeListener l) {
        listener = l;
    }

    public void setColor(int color) {
        this.color = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hueColor = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = (int) (80 * getResources().getDisplayMetrics().density);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            h = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int half = getHeight() / 2;
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, half, paint);
        paint.setShader(new LinearGradient(0, 0, w, 0, new int[]{Color.WHITE, hueColor, Color.BLACK},
                null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, half, w, getHeight(), paint);
        paint.setShader(null);
        markPaint.setColor(color);
        canvas.drawRect(1, 1, w - 1, getHeight() - 1, markPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getWidth() <= 0) {
            return false;
        }
        float x = Math.max(0, Math.min(event.getX(), getWidth() - 1));
        float f = x / getWidth();
        if (event.getY() < getHeight() / 2) {
            hueColor = Color.HSVToColor(new float[]{f * 360f, 1f, 1f});
            color = hueColor;
        } else if (f < 0.5f) {
            color = mix(Color.WHITE, hueColor, f * 2);
        } else {
            color = mix(hueColor, Color.BLACK, (f - 0.5f) * 2);
        }
        invalidate();
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null) {
            listener.onColorChanged(color);
        }
        return true;
    }

    private static int mix(int a, int b, float t) {
        return Color.rgb((int) (Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                (int) (Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                (int) (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }
}
