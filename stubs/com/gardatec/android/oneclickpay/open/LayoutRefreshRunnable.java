package com.gardatec.android.oneclickpay.open;

// Stand-in for the gardatec pay SDK's LayoutRefreshRunnable: lays the pay screen out again after its
// pages were switched.
public class LayoutRefreshRunnable implements Runnable {

    private final PayActivity activity;

    public LayoutRefreshRunnable(PayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.getWindow().getDecorView().requestLayout();
    }
}
