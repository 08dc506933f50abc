package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.app.Activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Result of the password change on ChangePasswordPage: success tells the user and closes the
 * screen; a failure shows the server's message.
 */
class ChangePasswordCallback extends NBSApiCallback {
    private final ChangePasswordPage page;

    ChangePasswordCallback(ChangePasswordPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        ToastHelper.show(page.getContext(), "密码修改成功");
        if (page.getContext() instanceof Activity) {
            ((Activity) page.getContext()).finish();
        }
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }
}
