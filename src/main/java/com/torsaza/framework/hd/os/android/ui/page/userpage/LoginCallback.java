package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.app.Activity;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Result of the login on UserLoginPage: once logged in, the user screen closes.
 */
class LoginCallback extends NBSApiCallback {
    private final UserLoginPage page;

    LoginCallback(UserLoginPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        if (page.getContext() instanceof Activity) {
            ((Activity) page.getContext()).finish();
        }
    }
}
