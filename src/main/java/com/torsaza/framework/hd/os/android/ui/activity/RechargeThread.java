package com.torsaza.framework.hd.os.android.ui.activity;

/**
 * Started when ChargingActivity sends the user to recharge: listens for the recharge result.
 */
class RechargeThread extends Thread {
    private final ChargingActivity activity;

    RechargeThread(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.registerPayReceiver("ChargingActivity.paybook.recharge");
    }
}
