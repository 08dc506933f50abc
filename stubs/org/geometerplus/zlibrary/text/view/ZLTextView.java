package org.geometerplus.zlibrary.text.view;

/**
 * Stand-in for FBReaderJ's ZLTextView: only the page position type (page shown, from 1, and
 * number of pages).
 */
public abstract class ZLTextView {
    public static class PagePosition {
        public final int Current;
        public final int Total;

        public PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }
}
