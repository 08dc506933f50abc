package com.torsaza.framework.hd.os.android.net.recharge.sms;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Order status on SMSInterfaceActivity: paid (200) ends the wait, tells the waiting caller and
 * closes the screen; anything else keeps waiting.
 */
class PayListener extends NBSApiCallback {
    private final SMSInterfaceActivity activity;

    PayListener(SMSInterfaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished(Object result) {
        if (result instanceof Integer && ((Integer) result).intValue() == 200 && activity.counting) {
            activity.counting = false;
            if (activity.loadingDialog != null) {
                activity.loadingDialog.hide();
                activity.loadingDialog = null;
            }
            ToastHelper.show(activity, "充值成功");
            INBSApiCallback callBack = CallBackWapJSCatch.getCallBack();
            CallBackWapJSCatch.reset();
            if (callBack != null) {
                callBack.onFinished(null);
            }
            activity.finish();
        }
    }
}
