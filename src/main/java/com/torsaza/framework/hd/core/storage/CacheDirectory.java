package com.torsaza.framework.hd.core.storage;

import java.io.File;

/**
 * The app's cache folder for web images and downloads: its root path (set by ApplicationInfo from
 * StorageService.getCacheDir(), ending in "/"), a check that a folder can be used, and files in it.
 */
public class CacheDirectory {

    public static String root = null;

    // true when the folder exists (or can be made) and can be written
    public static boolean isUsable(String path) {
        if (path == null || path.length() == 0) {
            return false;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.isDirectory() && dir.canWrite();
    }

    public static File getFile(String name) {
        return new File(root, name);
    }
}
