package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Told when a StaggeredGridView has scrolled to a new vertical offset.
 */
public interface ScrollerListener {
    void onScrollChanged(StaggeredGridView grid, int scrollY);
}
