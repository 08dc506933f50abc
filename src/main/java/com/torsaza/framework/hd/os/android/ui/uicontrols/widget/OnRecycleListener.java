package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.view.View;

/**
 * Told when a StaggeredGridView drops a cell view that no item uses any more.
 */
public interface OnRecycleListener {
    void onMovedToScrapHeap(View view);
}
