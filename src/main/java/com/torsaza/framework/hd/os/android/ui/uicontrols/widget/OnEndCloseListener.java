package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Listener type stored by SimpleActionBar.setOnEndCloseListener; the bar never calls it.
 */
public interface OnEndCloseListener {
}
