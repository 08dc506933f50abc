package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * "OK" in the splash's VIP-recover dialog: keeps the phone number typed, drops the recover mark
 * and lets the splash go on.
 */
public class RecoverOkListener implements DialogInterface.OnClickListener {
    private final Splash2Activity activity;
    private final EditText editor;
    private final String recoverInfo;

    public RecoverOkListener(Splash2Activity activity, EditText editor, String recoverInfo) {
        this.activity = activity;
        this.editor = editor;
        this.recoverInfo = recoverInfo;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        StorageService.writeUserPhone(activity, editor.getText().toString());
        StorageService.writePreferences(activity, "user_data", "vip_recover", "");
        dialog.dismiss();
        activity.markReady();
    }
}
