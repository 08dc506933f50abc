package com.torsaza.framework.os.android.net.download;

/**
 * Told by DownloadService (on the main thread) when a download task has finished.
 */
public interface IDownloadTaskObserver {
    void onFinish(DownloadTask task);
}
