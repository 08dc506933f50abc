package com.torsaza.framework.os.android.service;

/**
 * State of the app-update APK download: whether one is running and where the APK goes (the home
 * screen deletes a half-downloaded APK when it closes).
 */
public class DownLoadAPKService {

    private static boolean downing = false;

    public static boolean isDowning() {
        return downing;
    }

    public static void setDowning(boolean isDowning) {
        downing = isDowning;
    }

    public static String getApkSavePath() {
        return com.torsaza.framework.os.android.util.OnlineUpdateVerionManager.getInstance().getApkSavePath();
    }
}
