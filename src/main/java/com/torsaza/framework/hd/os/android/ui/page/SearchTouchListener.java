package com.torsaza.framework.hd.os.android.ui.page;

import android.view.MotionEvent;
import android.view.View;

/**
 * Search box of SearchBookPage: lifting the finger on the search icon at the right end of the box
 * starts the search with the text typed.
 */
class SearchTouchListener implements View.OnTouchListener {
    private final SearchBookPage page;

    SearchTouchListener(SearchBookPage page) {
        this.page = page;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= v.getWidth() - v.getPaddingRight() - page.iconWidth) {
            String text = page.searchInput.getText().toString().trim();
            if (text.length() > 0) {
                page.openSearch(text);
            }
            return true;
        }
        return false;
    }
}
