package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Vertical layout whose first child (the shelf's recommendation / sign panel) can be opened above
 * the content and closed again.
 */
public class DragTopLayout extends LinearLayout {

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void openTopView(boolean anim) {
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.VISIBLE);
        }
    }

    public void closeTopView(boolean anim) {
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.GONE);
        }
    }
}
