package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;

import org.simple.eventbus.EventBus;

/**
 * 退出登录的确认：确定时发出 "logout" 事件（tagInt 1）。
 */
public class LoginOutDiaolog {
    private final Context context;

    public LoginOutDiaolog(Context context) {
        this.context = context;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setMessage("确定退出当前账号吗？")
                .setPositiveButton("退出登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "logout");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
