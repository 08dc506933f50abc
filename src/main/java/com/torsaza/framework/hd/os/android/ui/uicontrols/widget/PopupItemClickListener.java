package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.DialogInterface;

/**
 * Maps a tap in SimpleActionBar's "more" menu back to the overflow item and hands it to the bar's
 * item listener.
 */
class PopupItemClickListener implements DialogInterface.OnClickListener {
    private final SimpleActionBar bar;
    private final int firstIndex;

    PopupItemClickListener(SimpleActionBar bar, int firstIndex) {
        this.bar = bar;
        this.firstIndex = firstIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        int index = firstIndex + which;
        if (bar.itemClickListener != null)
            bar.itemClickListener.onItemClick(bar.getItem(index), index);
    }
}
