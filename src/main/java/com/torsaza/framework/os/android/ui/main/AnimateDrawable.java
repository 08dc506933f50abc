/*
 * Wraps a target drawable and, on each draw, applies the attached Animation's transformation at
 * the current animation time before drawing the target. The animation is sampled only when draw
 * runs, so redraws must keep being requested while it plays.
 */
package com.torsaza.framework.os.android.ui.main;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

/**
 * A drawable that can be animated with an Animation.
 */
public class AnimateDrawable extends ProxyDrawable {
    private Animation mAnimation;
    private Transformation mTransformation = new Transformation();
    public int count = 0;

    /**
     * Constructor
     */
    public AnimateDrawable(Drawable target) {
        super(target);
    }

    /**
     * Constructor
     */
    public AnimateDrawable(Drawable target, Animation animation) {
        super(target);
        mAnimation = animation;
    }

    /**
     * Returns the currently executing animation.
     */
    public Animation getAnimation() {
        return mAnimation;
    }

    /**
     * Changes the animation for the drawable.
     */
    public void setAnimation(Animation anim) {
        mAnimation = anim;
    }

    public boolean hasStarted() {
        return mAnimation != null && mAnimation.hasStarted();
    }

    public boolean hasEnded() {
        // With no animation attached this reports ended, while hasStarted reports false.
        return mAnimation == null || mAnimation.hasEnded();
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable d = getProxy();
        if (d != null) {
            // Saving here and restoring to this count keeps the added matrix from affecting later
            // drawing on the same canvas.
            int sc = canvas.save();
            Animation anim = mAnimation;
            if (anim != null) {
                // Fills the reused Transformation for the current animation time instead of
                // allocating one per frame.
                anim.getTransformation(AnimationUtils.currentAnimationTimeMillis(), mTransformation);
                canvas.concat(mTransformation.getMatrix());
            }
            d.draw(canvas);
            canvas.restoreToCount(sc);
        }
    }
}
