package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import android.view.View;

import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.OnItemMotionListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.StaggeredGridView;

/**
 * Press effect of the bookshelf: a finger down moves the touched cover, lifting it moves it back.
 * The touch is not consumed, so the cell's click still happens.
 */
class ItemMotionListener implements OnItemMotionListener {
    private final UIBookShelf shelf;

    ItemMotionListener(UIBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public boolean onItemTouchDown(StaggeredGridView grid, View view, int position, long id) {
        shelf.translateCoversOut(view);
        return false;
    }

    @Override
    public boolean onItemTouchUp(StaggeredGridView grid, View view, int position, long id) {
        shelf.resetCovers(view);
        return false;
    }
}
