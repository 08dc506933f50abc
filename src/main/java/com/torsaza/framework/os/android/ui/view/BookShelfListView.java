/*
 * Extends a ListView so it can tell a registered listener when the user reaches the bottom of the
 * list or pulls down at the top. onScroll records whether the last row is visible and which row is
 * first. onTouchEvent records whether the finger moved downward since the press.
 * onScrollStateChanged combines these flags when scrolling settles to idle. The flags are shared
 * across the three callbacks, and each new press resets them.
 */
package com.torsaza.framework.os.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.torsaza.framework.os.android.util.BookShelfScrollListener;

public class BookShelfListView extends ListView implements AbsListView.OnScrollListener {

    private BookShelfScrollListener scrollListener;
    private boolean isScroll = false;
    private boolean isLastRow = false;
    private boolean dragDown;
    private int startY = -1;
    /**
     * Holds -1 until the first onScroll report, so the top check at index 0 cannot pass before any
     * scroll position is known.
     */
    private int lastfirstVisible = -1;

    public BookShelfListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setScrollListener(BookShelfScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Bottom fires only when the settled gesture was not a downward drag. Clearing
            // isLastRow stops a later idle state with no new onScroll from firing it again.
            if (isLastRow && !dragDown) {
                isLastRow = false;
                if (scrollListener != null) {
                    scrollListener.onScrollBottom();
                }
            }
            if (!isScroll && dragDown) {
                if (lastfirstVisible == 0 && scrollListener != null) {
                    scrollListener.onScrollTop();
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: first 10, visible 5, total 15 gives 10+5==15, so the last row is shown. The
        // total>0 test keeps an empty list (0+0==0) from counting as the bottom.
        isLastRow = visibleItemCount + firstVisibleItem == totalItemCount && totalItemCount > 0;
        lastfirstVisible = firstVisibleItem;
        isScroll = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Resetting here makes the drag direction and scroll flag apply to one gesture
                    // at a time.
                    isScroll = false;
                    dragDown = false;
                    startY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int nowY = (int) ev.getY();
                    // Any move below the press point marks the gesture as downward, and only the
                    // next ACTION_DOWN clears it.
                    if (nowY > startY) {
                        dragDown = true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }
}
