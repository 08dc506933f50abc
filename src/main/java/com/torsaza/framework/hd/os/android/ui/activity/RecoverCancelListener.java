package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;

/**
 * "Cancel" in the splash's VIP-recover dialog: lets the splash go on.
 */
public class RecoverCancelListener implements DialogInterface.OnClickListener {
    private final Splash2Activity activity;

    public RecoverCancelListener(Splash2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.markReady();
    }
}
