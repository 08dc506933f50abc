package com.torsaza.framework.hd.os.android.ui.activity;

/**
 * Closes the inner-file list a moment after its close button was tapped.
 */
class InnerFileDelayedTask implements Runnable {
    private final InnerFileActivity activity;

    InnerFileDelayedTask(InnerFileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.finish();
    }
}
