package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Called with the tapped item of a SimpleActionBar and its index.
 */
public interface OnItemClickListener {
    void onItemClick(ActionBarItem item, int index);
}
