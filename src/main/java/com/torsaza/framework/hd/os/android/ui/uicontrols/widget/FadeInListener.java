package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Ends an AnimationImageView's fade-in: it fades in once, not on every later layout.
 */
class FadeInListener extends AnimatorListenerAdapter {
    private final AnimationImageView view;

    FadeInListener(AnimationImageView view) {
        this.view = view;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        view.animateOnLayout = false;
    }
}
