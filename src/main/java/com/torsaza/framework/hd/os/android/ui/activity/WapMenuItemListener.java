package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;

/**
 * WAPActivity's pop menu: the picked item's action id goes to handleMenuAction.
 */
class WapMenuItemListener implements DialogInterface.OnClickListener {
    private final WAPActivity activity;
    private final int[] actionIds;

    WapMenuItemListener(WAPActivity activity, int[] actionIds) {
        this.activity = activity;
        this.actionIds = actionIds;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.handleMenuAction(actionIds[which]);
    }
}
