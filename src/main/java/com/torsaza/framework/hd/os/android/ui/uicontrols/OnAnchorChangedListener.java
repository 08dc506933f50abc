package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Told when a FloatingPanel's content switches between above (2) and below its anchor.
 */
public interface OnAnchorChangedListener {
    void onAnchorChanged(FloatingPanel panel, int anchor);
}
