package com.torsaza.framework.os.android.thirdpartyreader.util;

/**
 * 沃阅读请求的结果回调：getResult 为解析好的回复，失败时为 null。
 */
public interface IRequestCallBack {
    void getResult(Object result);
}
