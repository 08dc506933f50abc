package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.DialogInterface;
import android.view.View;

/**
 * Called when one of the header icons of a PopMenu is tapped.
 */
public interface PopMenuCallback {
    void onHeaderItemClick(DialogInterface dialog, View view, int position);
}
