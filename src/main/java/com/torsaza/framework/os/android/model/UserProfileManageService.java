package com.torsaza.framework.os.android.model;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.util.AppManager;

/**
 * 已登录账号的用户资料：updateProfile 从书城取回资料，存入 AppManager。
 */
public class UserProfileManageService {
    private static UserProfileManageService profile;

    /** 用户资料取回后通知 */
    public interface ProfileChangedListener {
        void onChaged(NBSUserInfo userInfo);
    }

    private ProfileChangedListener listener;

    public void setProfileChangedListener(ProfileChangedListener listener) {
        this.listener = listener;
    }

    /** 资料需要重新从书城取时为 true */
    public boolean checkStatus(Context context) {
        return ApplicationInfo.nbsApi.isUserInfoNeedToUpdate(AppManager.getInstance().getUserInfo());
    }

    public NBSUserInfo getCurrentProfile() {
        return AppManager.getInstance().getUserInfo();
    }

    /** 以账号登录时的资料服务；未以账号登录时为 null */
    public static UserProfileManageService currentUserProfile() {
        if (ApplicationInfo.nbsApi == null || !ApplicationInfo.nbsApi.isAccountLogin()) {
            return null;
        }
        if (profile == null) {
            profile = new UserProfileManageService();
        }
        return profile;
    }

    /** 重新取用户资料；force 为 false 时只在资料有变化（修改时间不同）时取 */
    public static void updateProfile(Context context, boolean force) {
        if (!force && !ApplicationInfo.nbsApi.isUserInfoNeedToUpdate(AppManager.getInstance().getUserInfo())) {
            return;
        }
        ApplicationInfo.nbsApi.getUserInfo(context, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                AppManager.getInstance().setUserInfo((NBSUserInfo) result);
                if (profile != null && profile.listener != null) {
                    profile.listener.onChaged((NBSUserInfo) result);
                }
            }
        }, null);
    }
}
