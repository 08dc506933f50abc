package com.torsaza.framework.os.android.model.nbs;

// 登录状态：令牌、用户、登录方式（设备登录或账号登录）；StorageService 存入 NBS4 表。
public class NBSLoginInfo {

    public String token;
    public String userID;
    public String userName;
    public String password;
    public String bookStoreVersion;
    public boolean isDeviceLoginMode;
    public String userRegestTime;
    private String userInfoModifiedTime;

    public boolean isLogin() {
        return token != null && token.length() > 0;
    }

    public boolean isDeviceLogin() {
        return isLogin() && isDeviceLoginMode;
    }

    public boolean isAccountLogin() {
        return isLogin() && !isDeviceLoginMode;
    }

    public String getUserInfoMotdifiedTime() {
        return userInfoModifiedTime;
    }

    public void setUserInfoMotdifiedTime(String time) {
        userInfoModifiedTime = time;
    }

    public void logout() {
        token = null;
        userID = null;
        userName = null;
        password = null;
        isDeviceLoginMode = false;
    }
}
