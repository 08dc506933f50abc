package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.model.nbs.NBSError;

/**
 * Reply of the SMS channel's pay details on FastSMSActivity: the text goes into the detail panel,
 * which the user can then open (userId set).
 */
class ChargeInfoCallback extends NBSApiCallback {
    private final FastSMSActivity activity;

    ChargeInfoCallback(FastSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        activity.userId = ApplicationInfo.nbsApi.getUserName();
        if (result instanceof String) {
            activity.messageText.setText((String) result);
        }
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(activity, error);
    }
}
