package com.torsaza.framework.os.android.net.recharge;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

/**
 * 等待中的一次充值：充值页面（或短信充值页）付款完成后要回调的对象与它的支付信息。
 */
public class CallBackWapJSCatch {

    private static INBSApiCallback callBack;
    private static PayInfo payInfo;

    public static void setCallBack(PayInfo info, INBSApiCallback inCallback) {
        payInfo = info;
        callBack = inCallback;
    }

    public static void setPayInfo(PayInfo info) {
        payInfo = info;
    }

    public static INBSApiCallback getCallBack() {
        return callBack;
    }

    public static PayInfo getPayInfo() {
        return payInfo;
    }

    public static void reset() {
        callBack = null;
        payInfo = null;
    }
}
