package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * After an AnimationDockView's shake: jumps it off screen and slides it back in.
 */
class DockSlideOutListener extends AnimatorListenerAdapter {
    private final AnimationDockView dock;

    DockSlideOutListener(AnimationDockView dock) {
        this.dock = dock;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        dock.hidden = true;
        dock.hideOffscreen();
        dock.slideIn();
    }
}
