package com.torsaza.framework.hd.os.android.ui.page;

/**
 * Watches the download progress for DownloadPage: while started and active it refreshes the rows
 * every half second on the page's handler.
 */
class DownloadObserver implements Runnable {
    private static final long INTERVAL = 500;
    private final DownloadPage page;
    private boolean active = true;
    private boolean started = false;

    DownloadObserver(DownloadPage page) {
        this.page = page;
    }

    public void setActive(boolean active) {
        this.active = active;
        schedule();
    }

    public void start() {
        started = true;
        schedule();
    }

    public void stop() {
        started = false;
        page.handler.removeCallbacks(this);
    }

    private void schedule() {
        page.handler.removeCallbacks(this);
        if (started && active) {
            page.handler.postDelayed(this, INTERVAL);
        }
    }

    @Override
    public void run() {
        if (started && active) {
            page.refreshProgress();
            page.handler.postDelayed(this, INTERVAL);
        }
    }
}
