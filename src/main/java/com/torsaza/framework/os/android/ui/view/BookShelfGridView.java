package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

import com.torsaza.framework.os.android.util.BookShelfScrollListener;

/**
 * Shelf grid (covers): like BookShelfListView it tells a BookShelfScrollListener when a scroll
 * stops at the top or at the bottom.
 */
public class BookShelfGridView extends GridView implements AbsListView.OnScrollListener {

    private BookShelfScrollListener scrollListener;

    public BookShelfGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setScrollListener(BookShelfScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState != SCROLL_STATE_IDLE || scrollListener == null || getCount() == 0) {
            return;
        }
        if (getLastVisiblePosition() == getCount() - 1) {
            scrollListener.onScrollBottom();
        } else if (getFirstVisiblePosition() == 0) {
            scrollListener.onScrollTop();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
