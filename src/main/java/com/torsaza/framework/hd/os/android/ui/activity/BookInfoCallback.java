package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * The book was read again (after a recharge): balance and prices of ChargingActivity are renewed.
 */
class BookInfoCallback extends NBSApiCallback {
    private final ChargingActivity activity;

    BookInfoCallback(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.requestBuyInfo();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
