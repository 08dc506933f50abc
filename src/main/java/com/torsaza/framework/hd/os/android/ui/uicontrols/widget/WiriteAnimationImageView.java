/*
 * Image view that paints a solid red bar over its own content, from the column writeOffset to the
 * right edge. writeOffset is package-visible, so other code in this package can move the bar's
 * left edge. Whenever layout changes the view's bounds, it posts an AnimationStartTask for itself
 * to run 100 ms later.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class WiriteAnimationImageView extends ImageView {

    /**
     * Left edge of the bar in pixels: 0 covers the full width, and a value equal to getWidth()
     * leaves a zero-width bar.
     */
    int writeOffset;
    
    AnimationController animator;
    private Paint paint;
    private Drawable penDrawable;
    
    public WiriteAnimationImageView(Context context) {
        super(context);
        initResources();
    }

    public WiriteAnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    public WiriteAnimationImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initResources();
    }

    private void initResources() {
        // Clears the cached and view backgrounds and the image, so only what draw() paints is
        // visible.
        this.setDrawingCacheBackgroundColor(0);
        this.setBackgroundColor(0);
        this.setImageResource(0);
        Resources res=getResources();
        penDrawable = res.getDrawable(2130837957);
        final int color = Color.parseColor("#d50f0d");
        paint = new Paint();
        paint.setColor(color);
    }
    
    /**
     * Takes a width and height rather than right and bottom, e.g. left 30 and width 70 give a
     * right edge of 100.
     */
    public void drawBar(Canvas canvas,int left,int top,int width,int height) {
        canvas.drawRect(left,top,left+width,top + height, paint);
    }
    
    @Override
    public void draw(Canvas canvas) {
        // The bar is painted after super.draw so it lies over the image and background; it is
        // skipped while the view has no width.
        super.draw(canvas);
        if(getWidth() > 0)
            drawBar(canvas, writeOffset, 0,  this.getWidth() - writeOffset, canvas.getHeight());
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Only a real change of bounds posts the task, so repeated identical layout passes do not
        // queue more of them.
        if(changed){
            this.postDelayed(new AnimationStartTask(this), 100L);
        }
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }
}
