package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Account balance for RechargeActivity's header.
 */
class BalanceCallback extends NBSApiCallback {
    private final RechargeActivity activity;

    BalanceCallback(RechargeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (result instanceof NBSUserInfo) {
            activity.myMoney = ((NBSUserInfo) result).cashBalance;
            activity.refreshView(-1);
        }
    }
}
