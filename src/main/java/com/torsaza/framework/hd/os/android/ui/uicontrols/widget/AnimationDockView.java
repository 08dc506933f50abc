/*
 * An image that, each time its bounds change, jumps 500 px to the right while invisible and then,
 * after one second, slides back to its laid-out position. reveal clears the hidden flag and, after
 * 600 ms, shakes the view left and right twice. Listeners for the end of the slide-in and of the
 * shake are attached to those animations. The dock position is stored, with RIGHT as the default.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationDockView extends ImageView {

    /**
     * Shake amplitude in pixels.
     */
    int offset = 10;

    public AnimationDockView(Context context) {
        super(context);
        init();
    }

    public AnimationDockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AnimationDockView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    }

    final void shake(long delay) {
        AnimatorSet animSet = new AnimatorSet();

        // Four steps run in sequence: -10, +10, -10 and +10 px with the default offset.
        // setDuration gives each step 130 ms, so the shake lasts 520 ms after the delay and ends
        // 10 px right of the laid-out spot.
        animSet.playSequentially(
                ObjectAnimator.ofFloat(this, "translationX", -offset),
                ObjectAnimator.ofFloat(this, "translationX", offset),
                ObjectAnimator.ofFloat(this, "translationX", -offset),
                ObjectAnimator.ofFloat(this, "translationX", offset)
        );
        animSet.setStartDelay(delay);
        animSet.setDuration(130L);
        animSet.addListener(new DockSlideOutListener(this));
        animSet.start();
    }

    void hideOffscreen() {
        this.setVisibility(View.INVISIBLE);
        AnimatorSet animSet = new AnimatorSet();
        animSet.play(ObjectAnimator.ofFloat(this, "translationX", 500F));
        // Zero duration applies the 500 px shift at once.
        animSet.setDuration(0);
        animSet.start();
    }

    void slideIn() {
        // The view becomes visible at once, although it stays shifted during the 1000 ms start
        // delay.
        this.setVisibility(View.VISIBLE);
        AnimatorSet animSet = new AnimatorSet();
        // x is left plus translationX, so animating x to getLeft() brings translationX back to 0
        // from the 500 set by hideOffscreen.
        animSet.play(ObjectAnimator.ofFloat(this, "x", this.getLeft()));
        animSet.setDuration(500L);
        animSet.setStartDelay(1000L);
        animSet.addListener(new DockSlideInListener(this));
        animSet.start();
    }

    boolean hidden = false;

    public void reveal() {
        hidden = false;
        shake(600L);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs only when the bounds change, so a layout pass with the same bounds does not restart
        // the slide.
        if (changed) {
            this.hideOffscreen();
            slideIn();
        }
    }

    private DockPosition dockPosition = DockPosition.RIGHT;

    public void setDockPosition(DockPosition dockPosition) {
        this.dockPosition = dockPosition;
    }
}
