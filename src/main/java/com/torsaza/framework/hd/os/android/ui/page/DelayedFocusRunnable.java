package com.torsaza.framework.hd.os.android.ui.page;

/**
 * Runs once SearchBookPage is built: focus to the search box, then the "sky search" books are asked
 * for.
 */
class DelayedFocusRunnable implements Runnable {
    private final SearchBookPage page;

    DelayedFocusRunnable(SearchBookPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.searchInput.requestFocus();
        page.startSkySearch();
    }
}
