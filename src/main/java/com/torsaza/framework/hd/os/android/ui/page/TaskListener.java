package com.torsaza.framework.hd.os.android.ui.page;

import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.net.download.IDownloadTaskObserver;

/**
 * DownloadPage's download callback: a finished task rebuilds the rows.
 */
class TaskListener implements IDownloadTaskObserver {
    private final DownloadPage page;

    TaskListener(DownloadPage page) {
        this.page = page;
    }

    @Override
    public void onFinish(DownloadTask task) {
        page.reloadTasks();
        page.updateEmptyState();
    }
}
