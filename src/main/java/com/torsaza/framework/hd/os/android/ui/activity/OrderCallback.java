package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * The unpaid order of ChargingActivity was paid: the screen closes with RESULT_OK.
 */
class OrderCallback extends NBSApiCallback {
    private final ChargingActivity activity;

    OrderCallback(ChargingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.setResult(ChargingActivity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
