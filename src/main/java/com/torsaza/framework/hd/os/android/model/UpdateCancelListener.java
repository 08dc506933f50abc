package com.torsaza.framework.hd.os.android.model;

import android.content.DialogInterface;

/**
 * "Cancel" in ApplicationInfo.showUpdateDialog: closes the dialog.
 */
public class UpdateCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
