package com.torsaza.framework.os.android.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;

import org.simple.eventbus.EventBus;

/**
 * 修改头像：选拍照或从相册选，结果以 "setAvaterFromCamera" / "setAvaterFromGallery" 事件发出。
 */
public class AvaterChangeDiaolog extends AlertDialog {

    public AvaterChangeDiaolog(Context context) {
        super(context);
        setTitle("修改头像");
        setButton(BUTTON_POSITIVE, "拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "setAvaterFromCamera");
            }
        });
        setButton(BUTTON_NEUTRAL, "从相册选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "setAvaterFromGallery");
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
