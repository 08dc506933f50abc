package com.torsaza.framework.hd.os.android.net.recharge.sms;

/**
 * While SMSInterfaceActivity waits for a payment: asks for the order status every 5 seconds, for at
 * most one minute, then reports that nothing was paid.
 */
class SmsWatchThread extends Thread {
    private static final int CHECKS = 12;
    private final SMSInterfaceActivity activity;

    SmsWatchThread(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        for (int i = 0; i < CHECKS && activity.counting; i++) {
            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
            if (activity.counting) {
                activity.handler.sendEmptyMessage(ActivityHandler.MSG_QUERY);
            }
        }
        if (activity.counting) {
            activity.counting = false;
            activity.handler.sendEmptyMessage(ActivityHandler.MSG_TIMEOUT);
        }
    }
}
