/*
 * Grid view holding three parallel int arrays of item ids, labels and icons, shown through a
 * GridAdapter built on this grid.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ToolboxGrid extends GridView {

    int[] ids;
    int[] labels;
    int[] icons;

    public ToolboxGrid(Context context) {
        super(context);
    }

    public ToolboxGrid(Context context, AttributeSet attrs) {
        this(context, attrs, 2131361823);
    }

    public ToolboxGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getIdAt(int index) {
        // Returns -1 for any position outside the ids array.
        if (index >= 0 && index < ids.length)
            return ids[index];
        return -1;
    }

    public void setItems(int[] ids, int[] labels, int[] icons) {
    	// If any array is null, the call is ignored and the previous items and adapter stay.
    	if(null != ids && null != labels && null != icons)
    	{
            this.ids = ids;
            this.labels = labels;
            this.icons = icons;
            setAdapter(new GridAdapter(this));
    	}
    }

}
