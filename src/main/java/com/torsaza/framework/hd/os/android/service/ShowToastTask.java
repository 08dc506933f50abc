package com.torsaza.framework.hd.os.android.service;

import android.widget.Toast;

/**
 * Runs on the main thread when ApkSearchService has found this app's APK: tells the user and reports
 * the file (its name carries the inviter) to the server.
 */
class ShowToastTask implements Runnable {
    private final ApkSearchService service;
    private final String apkPath;

    ShowToastTask(ApkSearchService service, String apkPath) {
        this.service = service;
        this.apkPath = apkPath;
    }

    @Override
    public void run() {
        Toast.makeText(service.context, "找到安装包：" + apkPath, Toast.LENGTH_SHORT).show();
        service.downloadApk(apkPath);
    }
}
