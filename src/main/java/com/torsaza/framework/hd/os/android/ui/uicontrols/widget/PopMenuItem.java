package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * One entry of a PopMenu: its text (or the string resource it is read from) and a "new" flag.
 */
public class PopMenuItem {
    public CharSequence text;
    public int textResId;
    public boolean showNewFlag;

    public PopMenuItem() {
    }
}
