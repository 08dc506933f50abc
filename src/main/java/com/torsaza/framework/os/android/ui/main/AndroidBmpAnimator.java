package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.View;

import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.config.AnimationFX;
import com.torsaza.framework.model.viewer.config.TextBackground;

/**
 * Page-change animation from two screenshots: the new page moves in over the old one during the
 * effect's duration (type 1 from below, 3 from the left, 4 from the right, others from the right).
 * Both bitmaps belong to the animator and are freed by stop().
 */
public class AndroidBmpAnimator {
    private final Bitmap backBmp;
    private final Bitmap nextBmp;
    private final AnimationFX fx;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private long startTime = -1;
    private boolean stopped = false;

    public AndroidBmpAnimator(KJViewer viewer, Activity activity, Bitmap backBmp, Bitmap nextBmp,
                              AnimationFX fx, TextBackground bkg) {
        this.backBmp = backBmp;
        this.nextBmp = nextBmp;
        this.fx = fx;
    }

    public void start(View view) {
        startTime = SystemClock.uptimeMillis();
        stopped = false;
        view.invalidate();
    }

    public void stop() {
        if (stopped) {
            return;
        }
        stopped = true;
        freeScreenShots(backBmp);
        freeScreenShots(nextBmp);
    }

    public boolean isStop() {
        return stopped;
    }

    private float progress() {
        if (startTime < 0) {
            return 0f;
        }
        int duration = fx != null && fx.fxDuration > 0 ? fx.fxDuration : 1;
        float t = (SystemClock.uptimeMillis() - startTime) / (float) duration;
        return t > 1f ? 1f : t;
    }

    public boolean isOver() {
        return stopped || progress() >= 1f;
    }

    public void draw(Canvas canvas) {
        if (stopped || backBmp.isRecycled() || nextBmp.isRecycled()) {
            return;
        }
        float t = progress();
        int w = backBmp.getWidth();
        int h = backBmp.getHeight();
        int type = fx != null ? fx.fxType : 0;
        canvas.drawBitmap(backBmp, 0, 0, paint);
        switch (type) {
            case 1:
                canvas.drawBitmap(nextBmp, 0, h * (1f - t), paint);
                break;
            case 3:
                canvas.drawBitmap(nextBmp, -w * (1f - t), 0, paint);
                break;
            default:
                canvas.drawBitmap(nextBmp, w * (1f - t), 0, paint);
                break;
        }
    }

    /** A picture of what the view shows now, or null when it has no size. */
    public static Bitmap createScreenShots(View view) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bmp = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        if (view instanceof AndroidKJFileView) {
            // The surface's content is not part of View.draw, so the page is drawn again here.
            ((AndroidKJFileView) view).drawViewer(canvas);
        } else {
            view.draw(canvas);
        }
        return bmp;
    }

    public static void freeScreenShots(Bitmap bmp) {
        if (bmp != null && !bmp.isRecycled()) {
            bmp.recycle();
        }
    }

    /** Screenshots are not cached, so there is nothing to clear. */
    public static void clearScreenShots() {
    }
}
