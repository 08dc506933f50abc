package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;

/**
 * List of BookItem rows shown in one style (e.g. the bookmark list): setData gives the rows,
 * refreshItem redraws them after the items changed.
 */
public class BookList extends BookMultiList {
    private ItemList data = new ItemList();

    public BookList(Context context) {
        super(context);
    }

    public BookList(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(ItemList items) {
        data = items != null ? items : new ItemList();
        setData(data, 0, 0);
    }

    /** Redraws the rows; style is the row style the caller uses (14 = bookmark rows). */
    public void refreshItem(int style) {
        setData(data, style, 0);
    }
}
