package com.gardatec.android.oneclickpay.open.request;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

// Stand-in for the gardatec pay SDK's requests to the Tenpay one-click pay server: there is no such
// server here, so send answers (posted to the main thread) that the service is not available (never
// bound, never paid).
public abstract class PayRequest {

    public static final String RET_UNAVAILABLE = "-1";

    private RequestCallback callback;

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public void send(Activity activity, int action, JSONObject params) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(RET_UNAVAILABLE, "银行卡一键支付服务暂不可用");
                }
            }
        });
    }
}
