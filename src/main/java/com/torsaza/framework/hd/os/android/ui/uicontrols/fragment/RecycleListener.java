package com.torsaza.framework.hd.os.android.ui.uicontrols.fragment;

import android.view.View;

import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.OnRecycleListener;

/**
 * Puts the covers of a bookshelf cell that the grid drops back in place.
 */
class RecycleListener implements OnRecycleListener {
    private final UIBookShelf shelf;

    RecycleListener(UIBookShelf shelf) {
        this.shelf = shelf;
    }

    @Override
    public void onMovedToScrapHeap(View view) {
        shelf.resetCovers(view);
    }
}
