package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.View;

/**
 * Item callback of StaggeredGridViewExpand2: the grid, the cell view, its position and id.
 */
public interface OnItemSelectedListener {
    void onItemSelected(StaggeredGridView grid, View view, int position, long id);
}
