package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Told the index chosen in a SingleSelector's dialog.
 */
public interface SelectChangeListener {
    void onSelectChanged(SingleSelector selector, int index);
}
