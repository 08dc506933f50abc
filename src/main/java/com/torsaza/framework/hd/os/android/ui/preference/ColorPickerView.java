package com.torsaza.framework.hd.os.android.ui.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour picker of the preference dialog: a hue strip over a brightness strip and a preview box;
 * touching a strip picks hue or brightness and reports the colour to the listener.
 */
class ColorPickerView extends View {
    private static final int[] HUES = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF,
            0xFFFF00FF, 0xFFFF0000 };
    private final ColorPickerPreference$OnColorChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] hsv = new float[3];
    private final int size;

    ColorPickerView(Context context, ColorPickerPreference$OnColorChangedListener listener, int color) {
        super(context);
        this.listener = listener;
        Color.colorToHSV(color, hsv);
        size = (int) (40 * context.getResources().getDisplayMetrics().density);
    }

    int getColor() {
        return Color.HSVToColor(hsv);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(size * 6, size * 3);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        paint.setShader(new LinearGradient(0, 0, w, 0, HUES, null, Shader.TileMode.CLAMP));
        canvas.drawRect(0, 0, w, size, paint);
        float[] full = { hsv[0], hsv[1], 1f };
        paint.setShader(new LinearGradient(0, 0, w, 0, Color.BLACK, Color.HSVToColor(full), Shader.TileMode.CLAMP));
        canvas.drawRect(0, size, w, size * 2, paint);
        paint.setShader(null);
        paint.setColor(getColor());
        canvas.drawRect(0, size * 2, w, size * 3, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = Math.max(0, Math.min(event.getX(), getWidth()));
        float part = getWidth() > 0 ? x / getWidth() : 0;
        if (event.getY() < size) {
            hsv[0] = part * 359f;
            if (hsv[1] == 0)
                hsv[1] = 1f;
        } else if (event.getY() < size * 2) {
            hsv[2] = part;
        } else {
            return true;
        }
        listener.onColorChanged(getColor());
        invalidate();
        return true;
    }
}
