package com.torsaza.framework.hd.os.android.model;

import android.app.Dialog;
import android.content.Context;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Login started by ApplicationInfo.checkLogin: closes the wait dialog and shows a failure.
 */
public class LoginDialogCallback extends NBSApiCallback {
    private final Dialog progress;
    private final Context context;

    public LoginDialogCallback(Dialog progress, Context context) {
        this.progress = progress;
        this.context = context;
    }

    @Override
    public void onFinished(Object result) {
        progress.dismiss();
    }

    @Override
    public void onFailed(NBSError err) {
        progress.dismiss();
        showErr(context, err);
    }
}
