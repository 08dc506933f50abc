package com.torsaza.framework.os.android.service;

import android.util.Log;

// 统计事件的记录点（原先报给友盟统计，统计服务不再重建）：事件只写到日志。
public class UmengEventService {

    private static final String TAG = "UmengEvent";

    public static void OneShareBrowseSite() {
        Log.i(TAG, "OneShareBrowseSite");
    }
}
