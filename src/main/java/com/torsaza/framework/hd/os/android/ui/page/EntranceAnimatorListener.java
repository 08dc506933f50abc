package com.torsaza.framework.hd.os.android.ui.page;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewHelper;

/**
 * End of the entrance animation of OfflineCloundShelfPage: the views rest at their place (also when
 * the animation is cancelled).
 */
class EntranceAnimatorListener implements Animator.AnimatorListener {
    private final OfflineCloundShelfPage page;
    private final View[] views;

    EntranceAnimatorListener(OfflineCloundShelfPage page, View[] views) {
        this.page = page;
        this.views = views;
    }

    private void settle() {
        for (View v : views) {
            ViewHelper.setTranslationY(v, 0.0F);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        settle();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        settle();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
