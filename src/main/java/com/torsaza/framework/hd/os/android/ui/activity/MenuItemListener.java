package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.DialogInterface;

/**
 * DownloadActivity's action-bar menu: the picked row's id goes to onMenuItem.
 */
class MenuItemListener implements DialogInterface.OnClickListener {
    private final DownloadActivity activity;
    private final int[] ids;

    MenuItemListener(DownloadActivity activity, int[] ids) {
        this.activity = activity;
        this.ids = ids;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < ids.length) {
            activity.onMenuItem(ids[which], null);
        }
    }
}
