package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;

import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.model.nbs.NBSError;

/**
 * Answer to RoleActivity.syncUser: once the server has the role, it is kept as uploaded; the
 * caller's handler (may be null) gets the answer too.
 */
class UserSyncCallback extends NBSApiCallback {
    private final RoleInfo info;
    private final Context context;
    private final INBSApiCallback handler;

    UserSyncCallback(RoleInfo info, Context context, INBSApiCallback handler) {
        this.info = info;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void onFinished(Object result) {
        info.uploaded = true;
        RoleActivity.saveUserData(context, info);
        if (handler != null) {
            handler.onFinished(result);
        }
    }

    @Override
    public void onFailed(NBSError error) {
        if (handler != null) {
            handler.onFailed(error);
        }
    }
}
