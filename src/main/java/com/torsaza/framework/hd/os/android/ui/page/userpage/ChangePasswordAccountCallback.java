package com.torsaza.framework.hd.os.android.ui.page.userpage;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * ChangePasswordPage without an account name: once the server has named the account, the
 * password change runs with the entered passwords.
 */
class ChangePasswordAccountCallback extends NBSApiCallback {
    private final ChangePasswordPage page;
    private final String currentPwd;
    private final String newPwd;

    ChangePasswordAccountCallback(ChangePasswordPage page, String currentPwd, String newPwd) {
        this.page = page;
        this.currentPwd = currentPwd;
        this.newPwd = newPwd;
    }

    @Override
    public void onFinished(Object result) {
        page.changePassword(currentPwd, newPwd);
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }
}
