package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Answer to DirectPayActivity's recharge request: the recharge page opens in the screen's WapView, a
 * failure is told and the screen closes.
 */
class PayCallback extends NBSApiCallback {
    private final DirectPayActivity activity;

    PayCallback(DirectPayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object obj) {
        String url = ApplicationInfo.nbsApi.getPayWay(activity);
        activity.wapView.setHome(url, null, null);
        activity.wapView.openWAP(url, null, null);
    }

    @Override
    public void onFailed(NBSError err) {
        ToastHelper.show(activity, err.errMsg);
        activity.finish();
    }
}
