package com.torsaza.framework.hd.os.android.ui.activity;

import android.view.View;

/**
 * Posted by DirectPayActivity when no url handler took a page: the hidden pay page is shown.
 */
class PageSwitchTask implements Runnable {
    private final DirectPayActivity activity;

    PageSwitchTask(DirectPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.wapView.setVisibility(View.VISIBLE);
    }
}
