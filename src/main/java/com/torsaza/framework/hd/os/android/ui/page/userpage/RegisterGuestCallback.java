package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.app.Activity;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;

/**
 * Result of "guest login" on RegesterPage: the app now runs on the device session, so the
 * after-login refresh runs and the user screen closes.
 */
class RegisterGuestCallback extends NBSApiCallback {
    private final RegesterPage page;

    RegisterGuestCallback(RegesterPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        Activity activity = (Activity) page.getContext();
        new UserLogingRegisterManager(activity).afterLogin();
        activity.finish();
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }
}
