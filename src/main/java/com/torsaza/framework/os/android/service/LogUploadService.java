package com.torsaza.framework.os.android.service;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the upload of the app's usage logs: there is no log server, so a start is only
 * written to the log.
 */
public class LogUploadService {

    private static LogUploadService instance;

    public static synchronized LogUploadService getInstance() {
        if (instance == null) {
            instance = new LogUploadService();
        }
        return instance;
    }

    public void startUploadLog(Context context) {
        Log.d("LogUploadService", "no log server: nothing uploaded");
    }
}
