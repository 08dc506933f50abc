package org.geometerplus.zlibrary.ui.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.geometerplus.fbreader.fbreader.FBReaderApp;

/**
 * Stand-in for FBReaderJ's ZLAndroidWidget: the view that shows the reader's page. A tap on the
 * left third turns back, on the right third turns on, in the middle runs the "menu" action.
 */
public class ZLAndroidWidget extends View {
    private FBReaderApp reader;

    public ZLAndroidWidget(Context context) {
        super(context);
    }

    public ZLAndroidWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReader(FBReaderApp reader) {
        this.reader = reader;
    }

    /** Redraws on the main thread (safe from the book-loading thread). */
    public void repaint() {
        postInvalidate();
    }

    public void setKeepScreenOnLater(final boolean on) {
        post(new Runnable() {
            @Override
            public void run() {
                setKeepScreenOn(on);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (reader != null) {
            reader.getTextView().paint(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (reader == null) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0) {
            float x = event.getX();
            if (x < getWidth() / 3f) {
                reader.runAction("previousPage");
            } else if (x > getWidth() * 2 / 3f) {
                reader.runAction("nextPage");
            } else {
                reader.runAction("menu");
            }
        }
        return true;
    }
}
