package com.torsaza.framework.hd.os.android.net.recharge.sms;

/**
 * Counts SMSInterfaceActivity's resend wait down once a second.
 */
class CountdownThread extends Thread {
    private final SMSInterfaceActivity activity;

    CountdownThread(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        while (activity.countdown > 0) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
            activity.countdown--;
            activity.handler.sendEmptyMessage(ActivityHandler.MSG_COUNTDOWN);
        }
    }
}
