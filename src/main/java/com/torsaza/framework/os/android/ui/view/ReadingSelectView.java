package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * Transparent layer over the page while reading aloud: a drag on it draws a line at the finger to
 * pick the paragraph to read from. SELECT_COLOR is the highlight colour of the paragraph being
 * read (set by the reader for day or night).
 */
public class ReadingSelectView extends View {
    public static int SELECT_COLOR = 0x5533aaff;

    private final Paint paint = new Paint();
    private boolean showLine;
    private float lineY;

    public ReadingSelectView(Context context) {
        super(context);
        paint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setShowLineState(boolean show) {
        showLine = show;
    }

    public boolean getShowLineState() {
        return showLine;
    }

    public void setDrawLineY(float y) {
        lineY = y;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showLine) {
            paint.setColor(SELECT_COLOR | 0xff000000);
            canvas.drawLine(0, lineY, getWidth(), lineY, paint);
        }
    }
}
