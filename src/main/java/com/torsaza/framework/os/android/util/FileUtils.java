package com.torsaza.framework.os.android.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtils {
    /** Deletes the file at path; true when it is gone afterwards. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return false;
        }
        File f = new File(path);
        return !f.exists() || f.delete();
    }
}
