package com.torsaza.framework.os.android.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

// 权限检查：程序是否已获得某项权限；没有时向用户申请。
public class PermissionUtils {

    public static boolean checkPermissions(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 申请权限时用的请求码，结果回到 Activity.onRequestPermissionsResult
    public static final int REQUEST_CODE = 1;

    // 已有权限时立即 onRequestPermissionSuccess；否则向用户申请（结果由 Activity 的 onRequestPermissionsResult 接收）
    public static void requestPermissions(Activity activity, String permission, PermissionDialogClickListener listener) {
        if (checkPermissions(activity, permission)) {
            listener.onRequestPermissionSuccess();
            return;
        }
        listener.onRequestPermission();
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    // 启动时申请一组权限：都已获得时立即 onRequestPermissionSuccess；否则申请缺少的那些
    public static void requestInitPermissions(Activity activity, String[] permissions, PermissionDialogClickListener listener) {
        java.util.List<String> missing = new java.util.ArrayList<String>();
        for (String permission : permissions) {
            if (!checkPermissions(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onRequestPermissionSuccess();
            return;
        }
        listener.onRequestPermission();
        activity.requestPermissions(missing.toArray(new String[missing.size()]), REQUEST_CODE);
    }
}
