package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;

/**
 * End of an SMS recharge on FastSMSActivity: the caller waiting on the recharge (kept in
 * CallBackWapJSCatch) gets the result, and the screen closes.
 */
class ResultCallbackImpl extends com.torsaza.framework.os.android.net.nbs.NBSApiCallback {
    private final FastSMSActivity activity;

    ResultCallbackImpl(FastSMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (activity.progressDialog != null) {
            activity.progressDialog.hide();
            activity.progressDialog = null;
        }
        INBSApiCallback callBack = CallBackWapJSCatch.getCallBack();
        CallBackWapJSCatch.reset();
        if (callBack != null) {
            callBack.onFinished(result);
        }
        activity.finish();
    }

    // nothing was paid: the screen closes and the caller keeps waiting for a recharge
    @Override
    public void onFailed(com.torsaza.framework.os.android.model.nbs.NBSError error) {
        if (activity.progressDialog != null) {
            activity.progressDialog.hide();
            activity.progressDialog = null;
        }
        activity.finish();
    }
}
