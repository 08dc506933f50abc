package com.torsaza.framework.hd.os.android.ui.uicontrols;

/**
 * Told when a box of a GroupSelector is checked or unchecked.
 */
public interface GroupChangeListener {
    void onGroupChanged(GroupSelector selector, int index, boolean checked);
}
