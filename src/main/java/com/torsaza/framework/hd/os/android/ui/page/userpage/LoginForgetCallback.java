package com.torsaza.framework.hd.os.android.ui.page.userpage;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import org.json.JSONArray;

/**
 * Result of "forgot password" on UserLoginPage: shows the server's message, or its error.
 */
class LoginForgetCallback extends NBSApiCallback {
    private final UserLoginPage page;

    LoginForgetCallback(UserLoginPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        ToastHelper.show(page.getContext(), forgetMessage(result));
    }

    @Override
    public void onFailed(NBSError error) {
        showErr(page.getContext(), error);
    }

    // 服务器回复 [{ms}] 中的提示；没有时用默认提示
    static String forgetMessage(Object result) {
        try {
            JSONArray array = (JSONArray) result;
            if (array.length() > 0 && array.getJSONObject(0).has("ms")) {
                return array.getJSONObject(0).getString("ms");
            }
        } catch (Exception e) {
        }
        return "找回密码的短信已发送";
    }
}
