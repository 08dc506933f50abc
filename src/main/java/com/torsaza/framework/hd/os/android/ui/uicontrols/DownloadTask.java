package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.graphics.Bitmap;

import java.io.File;

/**
 * Downloads a WebImageView's picture into its cache file, then shows it on the main thread.
 */
public class DownloadTask implements Runnable {
    private final WebImageView view;
    private final String url;
    private final File cacheFile;

    public DownloadTask(WebImageView view, String url, File cacheFile) {
        this.view = view;
        this.url = url;
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {
        if (WebImageView.downloadTo(url, cacheFile)) {
            final Bitmap bm = view.decodeBitmap(cacheFile.getAbsolutePath());
            if (bm != null) {
                view.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bm);
                    }
                });
            }
        }
    }
}
