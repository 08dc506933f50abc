package com.torsaza.framework.os.android.net.recharge.api;

import android.content.Context;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 支付接口的回调：支付渠道的原始回复（不是书城协议的 JSON）以文本交给 onFinished。
 */
public abstract class PayApiCallBack extends NBSApiCallback {

    protected Context mContext;

    public PayApiCallBack(Context context) {
        mContext = context;
    }

    @Override
    public abstract void onFinished(Object obj);

    @Override
    public void onBinaryStream(Object data) {
        String text = null;
        if (data instanceof byte[]) {
            try {
                text = new String((byte[]) data, "UTF-8");
            } catch (Exception e) {
                text = null;
            }
        }
        onFinished(text);
    }
}
