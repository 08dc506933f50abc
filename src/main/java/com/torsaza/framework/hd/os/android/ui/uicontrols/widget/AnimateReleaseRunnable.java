package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Moves a released FacileImageButton back to its place.
 */
class AnimateReleaseRunnable implements Runnable {
    private final FacileImageButton button;

    AnimateReleaseRunnable(FacileImageButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        ObjectAnimator.ofFloat(button, "translationY", 0f).setDuration(50).start();
    }
}
