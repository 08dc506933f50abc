package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Starts the writing animation of a WiriteAnimationImageView after its layout.
 */
class AnimationStartTask implements Runnable {
    private final WiriteAnimationImageView view;

    AnimationStartTask(WiriteAnimationImageView view) {
        this.view = view;
    }

    @Override
    public void run() {
        if (view.animator == null)
            view.animator = new AnimationController(view);
        view.animator.start();
    }
}
