package com.torsaza.framework.hd.os.android.model;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.torsaza.framework.os.android.ui.activity.OnlineUpdateActivity;

/**
 * "Update" in ApplicationInfo.showUpdateDialog: opens the update screen.
 */
public class UpdateConfirmListener implements DialogInterface.OnClickListener {
    private final Context context;

    public UpdateConfirmListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        context.startActivity(new Intent(context, OnlineUpdateActivity.class));
    }
}
