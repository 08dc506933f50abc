package com.torsaza.framework.hd.os.android.service;

import java.io.File;

/**
 * Background search of ApkSearchService, from the root of the SD card.
 */
class SearchThread extends Thread {
    private final ApkSearchService service;

    SearchThread(ApkSearchService service) {
        this.service = service;
    }

    @Override
    public void run() {
        File root = ApkSearchService.getSdCardDirectory(service);
        if (root != null) {
            service.scanDirectory(root);
        }
    }
}
