package com.torsaza.framework.os.android.listener;

/**
 * Told by BookList.setScrollEventListener how the list scrolls: stopped at the top or bottom
 * (scrollCurrentPosition), dragged down the list (scrollButtomPosition) or up (scrollTopPosition).
 */
public interface ScrollViewListener {
    void scrollCurrentPosition(int position);

    void scrollButtomPosition();

    void scrollTopPosition();
}
