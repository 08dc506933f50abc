package com.torsaza.framework.os.android.net.nbs;

import com.torsaza.framework.os.android.model.nbs.NBSError;

// 把三个回调转给被包装的回调（可为 null）；NBSApi 覆盖它来先解析回复再转交。
public class NBSApiCallbackProxy extends NBSApiCallback {

    private INBSApiCallback callback;

    public NBSApiCallbackProxy(INBSApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onFinished(Object result) {
        if (callback != null) {
            callback.onFinished(result);
        }
    }

    @Override
    public void onFailed(NBSError error) {
        if (callback != null) {
            callback.onFailed(error);
        }
    }

    @Override
    public void onBinaryStream(Object data) {
        if (callback != null) {
            callback.onBinaryStream(data);
        }
    }
}
