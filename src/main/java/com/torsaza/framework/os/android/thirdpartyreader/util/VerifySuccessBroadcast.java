package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 和阅读短信登录的校验结果：状态 100 成功、101 失败、102 等待结果（0 为还没有登录过）。
 * 新建时登记一次广播接收，状态变为 100/101 时回调 onFinished(状态) 后注销。
 */
public class VerifySuccessBroadcast extends BroadcastReceiver {
    public static final String ACTION = "com.torsaza.framework.thirdpartyreader.HE_VERIFY";

    private static int verifyStatus = 0;

    private final Context context;
    private final NBSApiCallback callback;

    public VerifySuccessBroadcast(Context context, NBSApiCallback callback) {
        this.context = context;
        this.callback = callback;
        context.registerReceiver(this, new IntentFilter(ACTION));
    }

    public static int getVerifyStatus() {
        return verifyStatus;
    }

    /** 记下状态并广播给等待的接收者 */
    public static void setVerifyStatus(Context context, int status) {
        verifyStatus = status;
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("status", status);
        context.sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        int status = intent.getIntExtra("status", verifyStatus);
        if (status == 102) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
        }
        if (callback != null) {
            callback.onFinished(status);
        }
    }
}
