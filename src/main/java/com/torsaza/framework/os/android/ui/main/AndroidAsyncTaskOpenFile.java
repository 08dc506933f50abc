package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.model.viewer.Bookmark;
import com.torsaza.framework.model.viewer.KJViewer;

/**
 * Opens a file for the reader after the current event is handled: the open (and the viewer's
 * onPostOpenFile) runs as a later message on the main thread, where the views read the document.
 */
public class AndroidAsyncTaskOpenFile {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void openFile(final Activity activity, final KJViewer viewer, final String filePath,
                                final Bookmark bookmark, final int cmd) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || !activity.isFinishing()) {
                    viewer.openFile(filePath, bookmark, cmd);
                }
            }
        });
    }
}
