package com.torsaza.framework.os.android.net.download;

/**
 * Download observer that ignores every event; subclasses override the ones they want.
 */
public class DownloadTaskObserverBase implements IDownloadTaskObserver {
    @Override
    public void onFinish(DownloadTask task) {
    }
}
