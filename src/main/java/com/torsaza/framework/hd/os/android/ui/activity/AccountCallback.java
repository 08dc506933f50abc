package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.RechargeInfo;

/**
 * Pay configuration for RechargeActivity: channels and amounts from the server, the default channel
 * selected; then the balance is read.
 */
class AccountCallback extends NBSApiCallback {
    private final RechargeActivity activity;

    AccountCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (!(result instanceof RechargeInfo)) {
            return;
        }
        RechargeInfo info = (RechargeInfo) result;
        activity.rechargeInfo = info;
        activity.userId = info.userId;
        activity.selectedChannel = info.defaultChannalId;
        if (activity.selectedChannel > 0) {
            activity.loadPriceItems(activity.selectedChannel);
        }
        activity.refreshView(-1);
        activity.loadBalance();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
