package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Told which item of a CScrollTextView was showing when it was tapped.
 */
public interface ScrollTextItemClickListener {
    void onItemClick(CScrollTextView view, int index);
}
