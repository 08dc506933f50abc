package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

/**
 * Delayed click of WAPActivity: runs the menu action named by the clicked view's id.
 */
class WapClickTask implements Runnable {
    private final WAPActivity activity;
    private final View view;

    WapClickTask(WAPActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        activity.handleMenuAction(view.getId());
    }
}
