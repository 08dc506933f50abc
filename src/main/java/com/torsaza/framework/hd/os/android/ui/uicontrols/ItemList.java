package com.torsaza.framework.hd.os.android.ui.uicontrols;

import java.util.ArrayList;

/**
 * List of BookItem rows shown by the list and grid controls, with the display mode of the list.
 */
public class ItemList extends ArrayList<Object> {
    private int mode;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
