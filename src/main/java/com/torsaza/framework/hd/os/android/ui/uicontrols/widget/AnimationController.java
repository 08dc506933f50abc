package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Drives the "writing" of a WiriteAnimationImageView: moves its writeOffset from 0 to the full
 * width, a few pixels each frame, so the red bar shrinks away.
 */
class AnimationController implements Runnable {
    private final WiriteAnimationImageView view;

    AnimationController(WiriteAnimationImageView view) {
        this.view = view;
    }

    void start() {
        view.removeCallbacks(this);
        view.writeOffset = 0;
        view.post(this);
    }

    @Override
    public void run() {
        int width = view.getWidth();
        view.writeOffset = Math.min(width, view.writeOffset + Math.max(1, width / 60));
        view.invalidate();
        if (view.writeOffset < width)
            view.postDelayed(this, 16);
    }
}
