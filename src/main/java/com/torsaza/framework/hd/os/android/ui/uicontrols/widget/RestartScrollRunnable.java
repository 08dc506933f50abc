package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Starts the next scroll cycle of a CScrollTextView with its next text.
 */
class RestartScrollRunnable implements Runnable {
    private final CScrollTextView view;

    RestartScrollRunnable(CScrollTextView view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.updateText();
        view.restartScroll();
    }
}
