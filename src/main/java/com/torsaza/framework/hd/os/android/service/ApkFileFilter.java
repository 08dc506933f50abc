package com.torsaza.framework.hd.os.android.service;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * File filter of ApkSearchService: takes this app's own APK (same package and version); the
 * subdirectories met while listing are kept in directories for the next level of the search.
 */
class ApkFileFilter implements FileFilter {
    private final ApkSearchService service;
    List<File> directories = new ArrayList<File>();

    ApkFileFilter(ApkSearchService service) {
        this.service = service;
    }

    // A new list, so that a caller still walking the last one is not disturbed.
    void reset() {
        directories = new ArrayList<File>();
    }

    @Override
    public boolean accept(File file) {
        if (file.isDirectory()) {
            directories.add(file);
            return false;
        }
        return service.isTargetApk(file);
    }
}
