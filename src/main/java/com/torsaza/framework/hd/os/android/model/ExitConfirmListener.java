package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

/**
 * "OK" in ApplicationInfo.showExitDialog: closes the dialog and the screen that asked.
 */
public class ExitConfirmListener implements DialogInterface.OnClickListener {
    private final Context context;

    public ExitConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
