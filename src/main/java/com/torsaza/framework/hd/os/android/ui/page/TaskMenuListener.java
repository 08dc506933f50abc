package com.torsaza.framework.hd.os.android.ui.page;

import android.content.DialogInterface;

/**
 * DownloadPage's task menu: DialogHelper.showItems passes the picked item's value (a string id),
 * which DownloadPage.handleAction runs.
 */
class TaskMenuListener implements DialogInterface.OnClickListener {
    private final DownloadPage page;

    TaskMenuListener(DownloadPage page) {
        this.page = page;
    }

    @Override
    public void onClick(DialogInterface dialog, int value) {
        page.handleAction(value);
    }
}
