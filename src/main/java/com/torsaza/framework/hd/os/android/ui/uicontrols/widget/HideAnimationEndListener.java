package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Tells the SimpleActionBar's animation listener when the hide animation has ended.
 */
class HideAnimationEndListener extends AnimatorListenerAdapter {
    private final SimpleActionBar bar;

    HideAnimationEndListener(SimpleActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (bar.animationListener != null)
            bar.animationListener.onAnimationEnd();
    }
}
