package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

/**
 * Delayed click of DirectPayActivity: runs the menu action named by the clicked view's id.
 */
class ClickDelayTask implements Runnable {
    private final DirectPayActivity activity;
    private final View view;

    ClickDelayTask(DirectPayActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.handleMenuAction(view.getId());
    }
}
