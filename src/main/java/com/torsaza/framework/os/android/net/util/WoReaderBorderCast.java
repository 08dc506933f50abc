package com.torsaza.framework.os.android.net.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

/**
 * 沃阅读绑定手机/付费页（WoWebWap）完成的广播：新建时登记，收到一次后回调 onFinished(null) 并注销。
 */
public class WoReaderBorderCast extends BroadcastReceiver {
    public static final String ACTION = "com.torsaza.framework.woreader.COMPLETE";

    private final Context context;
    private final INBSApiCallback callback;

    public WoReaderBorderCast(Context context, INBSApiCallback callback) {
        this.context = context;
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(ACTION));
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }
        if (callback != null) {
            callback.onFinished(null);
        }
    }
}
