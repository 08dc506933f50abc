package com.torsaza.framework.hd.os.android.ui.page;

/**
 * Redraws the theme grid after a custom theme was added.
 */
class ThemeRefreshRunnable implements Runnable {
    private final ThemePage page;

    ThemeRefreshRunnable(ThemePage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.refresh();
    }
}
