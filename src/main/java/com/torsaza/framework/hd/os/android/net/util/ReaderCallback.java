package com.torsaza.framework.hd.os.android.net.util;

/**
 * Told by ApplicationInfo.initialize when the app's data (setting, history, login) is ready.
 */
public interface ReaderCallback {
    void onDataReady();
}
