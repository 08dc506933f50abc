package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;

import org.simple.eventbus.EventBus;

/**
 * 选择性别（男/女），选中后以 "setSex" 事件发出：tagInt 1 为男，2 为女。
 */
public class SexSelectedDialog {
    private static final String[] SEXES = {"男", "女"};

    private final Context context;
    private int checked = -1;

    public SexSelectedDialog(Context context) {
        this.context = context;
    }

    /** 当前性别（"m" 男，"w" 女），显示为已选 */
    public void setDialogSex(String sex) {
        if ("m".equalsIgnoreCase(sex)) {
            checked = 0;
        } else if ("w".equalsIgnoreCase(sex)) {
            checked = 1;
        } else {
            checked = -1;
        }
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("选择性别")
                .setSingleChoiceItems(SEXES, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checked = which;
                        dialog.dismiss();
                        EventBus.getDefault().post(new BaseEventNew.Builder().withInt(which + 1).build(), "setSex");
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }
}
