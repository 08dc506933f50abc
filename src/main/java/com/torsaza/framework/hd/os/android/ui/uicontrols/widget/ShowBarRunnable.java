package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Slides a SimpleActionBar in; posted after its layout changes.
 */
class ShowBarRunnable implements Runnable {
    private final SimpleActionBar bar;

    ShowBarRunnable(SimpleActionBar bar) {
        this.bar = bar;
    }

    @Override
    public void run() {
        bar.show(true);
    }
}
