package com.torsaza.framework.hd.os.android.ui.page;

/**
 * Posted after each layout of OfflineCloundShelfPage: plays the entrance of its views.
 */
class EntranceRunnable implements Runnable {
    private final OfflineCloundShelfPage page;

    EntranceRunnable(OfflineCloundShelfPage page) {
        this.page = page;
    }

    @Override
    public void run() {
        page.playEntrance();
    }
}
