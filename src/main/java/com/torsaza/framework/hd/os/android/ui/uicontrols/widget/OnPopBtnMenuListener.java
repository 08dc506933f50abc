package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.DialogInterface;

/**
 * Menu item listener that closes the menu and hands on only the position of the chosen item.
 */
public abstract class OnPopBtnMenuListener implements DialogInterface.OnClickListener {
    public abstract void onItemMenuClick(int position);

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        onItemMenuClick(which);
    }
}
