package com.torsaza.framework.os.android.thirdpartyreader.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 和阅读短信登录提示框：说明要发一条短信登录，"确定"后回调 onFinished(null)（并标记这次关闭不再结束流程），
 * "取消"或返回只关闭。
 */
public class ThirdPartyRemind extends AlertDialog {

    public ThirdPartyRemind(Activity activity) {
        super(activity);
    }

    public void show(final NBSApiCallback callback) {
        setTitle(R.string.thrid_read_he_remind_title);
        setMessage(getContext().getString(R.string.thrid_read_he_remind_msg));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.thrid_read_he_remind_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ThridPartyStaticManger.set_backDismiss(true);
                        if (callback != null) {
                            callback.onFinished(null);
                        }
                    }
                });
        setButton(BUTTON_NEGATIVE, getContext().getString(R.string.thrid_read_he_remind_cancel),
                (DialogInterface.OnClickListener) null);
        show();
    }
}
