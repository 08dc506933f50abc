package com.torsaza.framework.os.android.net.nbs;

import android.content.Context;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

// INBSApiCallback 的空实现，调用方只覆盖需要的方法；showErr 把错误信息提示给用户。
public class NBSApiCallback implements INBSApiCallback {

    @Override
    public void onFinished(Object result) {
    }

    @Override
    public void onFailed(NBSError error) {
    }

    @Override
    public void onBinaryStream(Object data) {
    }

    public void showErr(Context context, NBSError error) {
        if (context == null || error == null) {
            return;
        }
        String msg = error.errMsg;
        if (msg == null || msg.length() == 0) {
            msg = "请求失败(" + error.errCode + ")";
        }
        ToastHelper.show(context, msg);
    }
}
