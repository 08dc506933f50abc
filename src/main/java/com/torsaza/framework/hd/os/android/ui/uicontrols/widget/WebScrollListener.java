package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

/**
 * Told when a CustomWebView scrolls (new and old scroll offsets).
 */
public interface WebScrollListener {
    void onWebScroll(int l, int t, int oldl, int oldt);
}
