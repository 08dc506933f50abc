package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.app.Activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;

/**
 * Result of the registration on RegesterPage: the new account is logged in, so the after-login
 * refresh runs, the user screen closes and the home greets the new user; a failure shows the server's message.
 */
class RegisterCallback extends NBSApiCallback {
    private final RegesterPage page;
    // 注册新建了账号（游客登录不是）
    boolean created = true;

    RegisterCallback(RegesterPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        Activity activity = (Activity) page.getContext();
        new UserLogingRegisterManager(activity).afterLogin();
        activity.finish();
        if (created) {
            UserLogingRegisterManager.onNewAccount();
        }
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }
}
