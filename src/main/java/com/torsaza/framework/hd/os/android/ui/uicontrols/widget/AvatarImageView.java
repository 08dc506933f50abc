/*
 * Draws a rounded, framed avatar picture over the normal ImageView content, placed offsetX from
 * the left and aligned with the view's bottom edge. setAvatarImage takes the caller's bitmap,
 * rounds its corners with toRoundBitmap, scales it into the frame bitmap with composeBorderBitmap,
 * and works out the source and destination rectangles that draw uses. onLayout keeps viewRect at
 * the view's size, and setAvatarImage needs it, so setAvatarImage must be called after the first
 * layout. On displays wider than 640 px, the whole view is scaled by 1.15 and shifted up and left
 * to offset that growth.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.ImageView;

import com.torsaza.framework.hd.R;
import com.nineoldandroids.view.ViewHelper;

public class AvatarImageView extends ImageView {

    private Rect srcRect;
    private Rect dstRect;
    private Bitmap borderBitmap;
    private Bitmap avatarBitmap;
    private Rect viewRect;
    private Paint paint;

    /**
     * Field initializers run after the super constructor returns, so getResources() works here.
     * The 18 dp and 5 dp are cut to whole pixels; for example, 5 dp at density 2 is 10 px.
     */
    private int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 18,
            getResources().getDisplayMetrics());
    private int cornerRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
            getResources().getDisplayMetrics());
    private Bitmap overlayBitmap;

    public AvatarImageView(Context context) {
        super(context);
        initPaint();
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public AvatarImageView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, float roundPx) {
        // The output keeps the source size and has an alpha channel so the cut corners can be
        // transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        final Rect rect = new Rect(0, 0, bitmap.getWidth(),
                bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xFF424242);
        // Paints an opaque rounded rectangle as a mask. With SRC_IN, the next draw keeps source
        // pixels only where the mask is, so everything outside the rounded corners stays
        // transparent.
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input is recycled, so the caller must not use it after this call; only the returned
        // bitmap stays valid.
        bitmap.recycle();
        return output;
    }

    public static Bitmap composeBorderBitmap(Bitmap bitmap, Bitmap borderImage, int borderAdjust) {

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);

        // The output takes the frame's size, not the picture's.
        Bitmap output = Bitmap.createBitmap(borderImage.getWidth(),
                borderImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        canvas.drawBitmap(borderImage, 0, 0, paint);
        // The picture is stretched into the frame, inset by borderAdjust on every side. A 100x100
        // frame with borderAdjust 10 gives the rectangle (10,10)-(90,90), which is 80 px square.
        int topLeftX = borderAdjust;
        int topLeftY = borderAdjust;
        int bottomRightX = borderImage.getWidth() - borderAdjust;
        int bottomRightY = borderImage.getHeight() - borderAdjust;

        canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new Rect(topLeftX, topLeftY, bottomRightX, bottomRightY), paint);
        // The unframed input is recycled, like in toRoundBitmap, so only the returned bitmap
        // remains usable.
        bitmap.recycle();
        return output;
    }

    private void initPaint() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Above 640 px width the view is scaled up by 15%, and onLayout adds the matching
        // translation.
        if (dm.widthPixels > 640) {
            ViewHelper.setScaleX(this, 1.15F);
            ViewHelper.setScaleY(this, 1.15F);
        }
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after the ImageView's own content, so the avatar sits on top of it; nothing extra
        // is drawn until setAvatarImage has produced a bitmap.
        if (avatarBitmap != null) {
            canvas.drawBitmap(avatarBitmap, srcRect, dstRect, paint);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        // The frame comes from a resource drawable rather than being made here, so it is only
        // dropped, not recycled.
        if (borderBitmap != null) {
            borderBitmap = null;
        }

        if (avatarBitmap != null) {
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        if (overlayBitmap != null) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (viewRect == null) {
            viewRect = new Rect(0, 0, getWidth(), getHeight());
        } else {
            viewRect.set(0, 0, getWidth(), getHeight());
        }

        DisplayMetrics dm = getResources().getDisplayMetrics();
        if (dm.widthPixels > 640) {
            // The shift comes from the 1.15 scale plus 3 px. For a view 100 px wide, 100 - 86.96 +
            // 3 = 16.04, so the view moves 8.02 px left.
            float transL = viewRect.width() - (viewRect.width() / 1.15F) + 3;
            float transT = viewRect.height() - (viewRect.height() / 1.15F) + 3;
            ViewHelper.setTranslationX(this, -transL / 2);
            ViewHelper.setTranslationY(this, -transT / 2);
        }

    }

    public void setAvatarImage(Bitmap bitmap) {
        // The frame bitmap is loaded once from the avatar_view drawable and kept for later calls.
        // The resource must be a bitmap drawable, or the cast throws.
        if (borderBitmap == null) {
            BitmapDrawable avatarDrawable = (BitmapDrawable)
                    getResources().getDrawable(R.drawable.avatar_view);
            borderBitmap = avatarDrawable.getBitmap();
        }

        // release the previous image first
        if (avatarBitmap != null) {
            // Recycles the previous composed avatar, which this view created, before replacing it.
            avatarBitmap.recycle();
            avatarBitmap = null;
        }

        // set new image
        avatarBitmap = bitmap;
        if (avatarBitmap != null) {
            // From here, the caller's bitmap belongs to this view: toRoundBitmap recycles it and
            // keeps only the rounded copy, and 95 is the corner radius in pixels.
            avatarBitmap = toRoundBitmap(avatarBitmap, 95F);

            if (avatarBitmap != null && borderBitmap != null)
                avatarBitmap = composeBorderBitmap(avatarBitmap, borderBitmap, cornerRadius);

            if (avatarBitmap != null) {
                if (srcRect == null) srcRect = new Rect();
                srcRect.set(0, 0, avatarBitmap.getWidth(), avatarBitmap.getHeight());

                if (dstRect == null) dstRect = new Rect();
                int leftTopX = offsetX;
                // Aligns the avatar's bottom with the view's bottom. An avatar taller than the
                // view gets a negative top and starts above the view's top edge.
                int leftTopY = viewRect.height() - srcRect.height();
                dstRect.set(leftTopX, leftTopY, leftTopX + srcRect.width(),
                        leftTopY + srcRect.height());
                // Schedules a redraw through the view's message queue so draw picks up the new
                // bitmap and rectangles.
                postInvalidate();
            }
        }
    }
}
