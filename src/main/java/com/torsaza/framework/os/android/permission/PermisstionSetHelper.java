package com.torsaza.framework.os.android.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * The "modify system settings" permission the reader needs for screen brightness and timeout:
 * when it is missing, a dialog offers the system screen that grants it (request 101); declining
 * tells the callback onCancel(101).
 */
public class PermisstionSetHelper {
    public static final int REQUEST_CODE_WRITE_SETTINGS = 101;

    private AlertDialog dialog;

    public void checkSystemWriteSettingPermission(final Activity activity, final NBSApiCallback callback) {
        if (Settings.System.canWrite(activity)) {
            return;
        }
        dismissDialog();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("需要授权")
                .setMessage("调节亮度和屏幕休眠时间需要“修改系统设置”权限，是否前往授权？")
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (callback != null) {
                            callback.onCancel(REQUEST_CODE_WRITE_SETTINGS);
                        }
                    }
                })
                .create();
        dialog.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
