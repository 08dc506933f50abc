package com.torsaza.framework.os.android.permission;

// 申请权限的结果回调（PermissionUtils.requestPermissions）：已有或授予时 success，被拒时 failure。
public interface PermissionDialogClickListener {

    void onRequestPermission();

    void onRequestPermissionSuccess();

    void onRequestPermissionFailure();

    void onRequestPermissionToSetting();

    void onRequestPermissionDenied();
}
