package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.View;

/**
 * Told when a finger goes down on or lifts from a cell of StaggeredGridViewExpand2; returning
 * true consumes the touch.
 */
public interface OnItemMotionListener {
    boolean onItemTouchDown(StaggeredGridView grid, View view, int position, long id);

    boolean onItemTouchUp(StaggeredGridView grid, View view, int position, long id);
}
