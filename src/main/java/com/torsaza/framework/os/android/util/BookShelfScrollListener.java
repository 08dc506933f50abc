package com.torsaza.framework.os.android.util;

/**
 * Told by the shelf list/grid when the user pulls down at the top or reaches the bottom.
 */
public interface BookShelfScrollListener {
    void onScrollTop();

    void onScrollBottom();
}
