package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Sets a SwitchButton to the state its thumb animation ended on.
 */
class DelayedToggleRunnable implements Runnable {
    private final SwitchButton button;
    private final boolean checked;

    DelayedToggleRunnable(SwitchButton button, boolean checked) {
        this.button = button;
        this.checked = checked;
    }

    @Override
    public void run() {
        button.setChecked(checked);
    }
}
