package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torsaza.framework.os.android.ui.activity.UserBindPhoneActivity;
import com.torsaza.framework.os.android.util.AppManager;

/**
 * 提示绑定手机：去绑定时打开绑定手机页（带当前用户资料 "userInfo"）。
 */
public class BindPhoneDiaolog {
    private final Context context;

    public BindPhoneDiaolog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("绑定手机")
                .setMessage("绑定手机号后可用手机找回密码，保护账号安全。")
                .setPositiveButton("去绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(context, UserBindPhoneActivity.class)
                                .putExtra("userInfo", AppManager.getInstance().getUserInfo()));
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }
}
