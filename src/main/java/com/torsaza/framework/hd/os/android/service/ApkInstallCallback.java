package com.torsaza.framework.hd.os.android.service;

import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * Answer of the server to the APK report of ApkSearchService: once taken, the invite is marked as
 * submitted (it is not reported again) and the service stops.
 */
class ApkInstallCallback extends NBSApiCallback {
    private final ApkSearchService service;

    ApkInstallCallback(ApkSearchService service) {
        this.service = service;
    }

    @Override
    public void onFinished(Object result) {
        service.markYqmSubmitted();
        service.stopSelf();
    }
}
