/*
 * View that paints either a bitmap or a drawable inside its padding, never both, since each setter
 * clears the other. Measuring sizes the view to the bitmap's density-scaled size plus padding, or
 * to the drawable's minimum size, then applies the parent's constraint. Drawing copies the bitmap
 * unscaled when the content area matches its size and stretches it into the padded rect otherwise;
 * a drawable is always bounded to that rect. The setters also switch the paint between unfiltered
 * drawing for bitmaps and filtered, anti-aliased drawing for drawables.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

public class BmpShadowView extends View {

    private Bitmap bitmap;
    private Drawable drawable;
    private Paint paint = new Paint();

    public BmpShadowView(Context context) {
        this(context, null);
    }

    public BmpShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BmpShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        if (bitmap != null) {
            result = bitmap.getScaledWidth(displayMetrics) + getPaddingLeft() + getPaddingRight();
        } else if (drawable != null) {
            // Unlike the bitmap case, padding is not added to the drawable's minimum width.
            result = drawable.getMinimumWidth();
        }
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            result = Math.min(result, specSize);
        }
        return result;
    }

    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
        if (bitmap != null) {
            result = bitmap.getScaledHeight(displayMetrics) + getPaddingTop() + getPaddingBottom();
        } else if (drawable != null) {
            result = drawable.getMinimumHeight();
        }
        if (specMode == MeasureSpec.EXACTLY) {
            // We were told how big to be
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            // Respect AT_MOST value if that was what is called for by
            // measureSpec
            result = Math.min(result, specSize);
        }
        return result;
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the content and paint on detach; afterwards the setters skip paint setup because
        // paint is null.
        drawable = null;
        bitmap = null;
        paint = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null && drawable == null) {
            return;
        }
        final int pleft = this.getPaddingLeft();
        final int ptop = this.getPaddingTop();
        final int pright = this.getPaddingRight();
        final int pbottom = this.getPaddingBottom();
        int widthSize = getWidth() - pleft - pright;
        int heightSize = getHeight() - ptop - pbottom;
        final Rect rect = new Rect(pleft, ptop, this.getWidth() - pright, this.getHeight() - pbottom);
        // Sizes are compared at the canvas density, so a match draws the bitmap pixel for pixel at
        // the padding offset.
        if (bitmap != null && widthSize == bitmap.getScaledWidth(canvas) && heightSize == bitmap.getScaledHeight(canvas)) {
            // A recycled bitmap is skipped rather than drawn.
            if (!bitmap.isRecycled()) {
                canvas.drawBitmap(bitmap, this.getPaddingLeft(), this.getPaddingTop(), paint);
            }
        } else if (bitmap != null) {
            if (!bitmap.isRecycled()) {
                // Example: in a 110-pixel-wide view with 10 padding, content width 90 differs from
                // 100, so the bitmap is scaled into the 90-wide rect.
                canvas.drawBitmap(bitmap, null, rect, paint);
            }
        } else if (drawable != null) {
            drawable.setBounds(rect);
            drawable.draw(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    public void setBitmap(int drawableId) {
        // The resource must be a BitmapDrawable, otherwise the cast throws.
        final Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(drawableId)).getBitmap();
        this.setBitmap(bitmap);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.drawable = null;
        if (paint != null) {
            paint.setAntiAlias(false);
            paint.setFilterBitmap(false);
            paint.setDither(false);
        }
    }

    public void setDrawable(int drawableId) {
        // Any failure while loading is swallowed, leaving the current content in place.
        try {
            final Drawable drawable = this.getContext().getResources().getDrawable(drawableId);
            setDrawable(drawable);
        } catch (Error e) {
        } catch (Exception e) {
        }
    }

    public void setDrawable(Drawable drawable) {
        bitmap = null;
        this.drawable = drawable;
        if (paint != null) {
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }
}
