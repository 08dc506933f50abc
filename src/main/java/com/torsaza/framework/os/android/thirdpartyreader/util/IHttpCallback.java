package com.torsaza.framework.os.android.thirdpartyreader.util;

/**
 * 第三方阅读（沃/和阅读）请求的回调：onFinished 为解析好的回复，onError 为失败原因。
 */
public interface IHttpCallback {
    void onFinished(Object result);

    void onError(Object reason);
}
