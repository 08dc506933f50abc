package com.torsaza.framework.os.android.permission;

import android.content.Context;
import android.content.pm.PackageManager;

// 权限检查：程序是否已获得某项权限。
public class PermissionUtils {

    public static boolean checkPermissions(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
