package com.torsaza.framework.hd.os.android.ui.page.userpage;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

/**
 * Result of "forgot password" on ChangePasswordPage: shows the server's message, or its error.
 */
class ChangePasswordForgetCallback extends NBSApiCallback {
    private final ChangePasswordPage page;

    ChangePasswordForgetCallback(ChangePasswordPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        ToastHelper.show(page.getContext(), LoginForgetCallback.forgetMessage(result));
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }
}
