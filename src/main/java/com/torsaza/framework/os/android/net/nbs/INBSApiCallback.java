package com.torsaza.framework.os.android.net.nbs;

import com.torsaza.framework.os.android.model.nbs.NBSError;

// 服务器请求结果的回调：成功时 onFinished（多为 dt 数组），失败时 onFailed，非 JSON 回复时 onBinaryStream。
public interface INBSApiCallback {

    void onFinished(Object result);

    void onFailed(NBSError error);

    void onBinaryStream(Object data);

    // 请求取消（reason 为请求号）；支付渠道的回调（PaySDk、ComAutoSms）用到
    default void onCancel(int reason) {
    }

    // 非书城协议的原始回复（文本）
    default void OnParse(Object data) {
    }
}
