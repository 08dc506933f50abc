package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * VIP bought from ChargingActivity: the VIP recharge is announced and prices are renewed.
 */
class VipPurchaseCallback extends NBSApiCallback {
    private final ChargingActivity activity;

    VipPurchaseCallback(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        ChargingActivity.sendVipRechargeBroadcast(activity);
        activity.requestBuyInfo();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
