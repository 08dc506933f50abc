package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Runs a SwitchButton's click after a tap.
 */
class PerformClickRunnable implements Runnable {
    private final SwitchButton button;

    PerformClickRunnable(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void run() {
        button.performClick();
    }
}
