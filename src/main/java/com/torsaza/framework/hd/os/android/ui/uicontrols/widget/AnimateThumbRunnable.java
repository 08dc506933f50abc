package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Moves a SwitchButton's thumb one frame and posts itself again while the animation runs.
 */
class AnimateThumbRunnable implements Runnable {
    private final SwitchButton button;

    AnimateThumbRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        if (button.animating) {
            button.animateStep();
            if (button.animating)
                button.postDelayed(this, 16);
        }
    }
}
