package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.model.data.BookBuyInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Account balance for ChargingActivity; then the price of the next chapters is asked for.
 */
class InfoCallback extends NBSApiCallback {
    private final ChargingActivity activity;

    InfoCallback(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (!(result instanceof NBSUserInfo)) {
            return;
        }
        NBSUserInfo user = (NBSUserInfo) result;
        if (activity.bookBuyInfo == null) {
            activity.bookBuyInfo = new BookBuyInfo();
        }
        activity.bookBuyInfo.balance = user.cashBalance;
        activity.bookBuyInfo.giftBalance = user.couponBalance;
        activity.payOrderRequest();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
