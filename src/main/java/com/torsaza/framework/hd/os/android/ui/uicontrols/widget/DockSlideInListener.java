package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * Marks an AnimationDockView shown again once its slide-in has ended.
 */
class DockSlideInListener extends AnimatorListenerAdapter {
    private final AnimationDockView dock;

    DockSlideInListener(AnimationDockView dock) {
        this.dock = dock;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dock.hidden = false;
    }
}
