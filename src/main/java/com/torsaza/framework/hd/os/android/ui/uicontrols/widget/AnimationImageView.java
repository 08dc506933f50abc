/*
 * An image view that fades from 0.6 to full alpha when it is laid out with new bounds while
 * animateOnLayout is set, and stretches its own bounds 500 px downward after every measure. The
 * displayed drawable and the screen width are kept in fields.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationImageView extends ImageView {

    /**
     * Display width in pixels, read once at construction.
     */
    private int screenWidth;
    private Drawable drawable;
    int minState = 0;
    int maxState = 1;

    public AnimationImageView(Context context) {
        super(context);
        initScreenWidth();
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScreenWidth();
    }

    public AnimationImageView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScreenWidth();
    }

    private void initScreenWidth() {
        screenWidth =
                this.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private boolean pendingAnimation = false;

    /**
     * Package-private, so code in this package sets it to request the next fade.
     */
    boolean animateOnLayout = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // Fades alpha from 0.6 to 1 over 3.6 s, on a bounds change while animateOnLayout is set,
        // once: the bounds that onMeasure changes would start it again.
        if (changed && animateOnLayout) {
            animateOnLayout = false;
            ObjectAnimator translationAnimation =
                    ObjectAnimator.ofFloat(this, "alpha", 0.6F, 1F);
            translationAnimation.setDuration(3600);
            translationAnimation.addListener(new FadeInListener(this));
            translationAnimation.start();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // After each measure, calls layout with the current edges but a bottom 500 px lower, which
        // runs onLayout at once; the parent's later layout pass then applies the bounds it
        // measured.
        this.layout(getLeft(), getTop(), getRight(), getBottom() + 500);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Keeps the last drawable passed here, so null clears both the image and the field.
        this.drawable = drawable;
    }
}
