package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Told when the user swipes back (left to right) across a BackGestureFrameLayout.
 */
public interface BackGestureListener {
    void OnBack();
}
