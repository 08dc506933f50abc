package com.torsaza.framework.hd.os.android.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helper of AssetContentProvider: maps a content://com.torsaza.framework/<path> address to the asset
 * <path> and hands the asset out through a copy in the app's storage.
 */
public class AssetFileLoader {

    // The asset name is the uri path without its leading '/'; null when the uri has no path.
    public static String getAssetName(Uri uri) {
        if (uri == null || uri.getPath() == null) {
            return null;
        }
        String path = uri.getPath();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.length() == 0 ? null : path;
    }

    // Copies the asset into fileToWrite (once) and opens the copy read-only.
    public AssetFileDescriptor openAssetFile(Context context, Uri uri, File fileToWrite) throws Exception {
        String name = getAssetName(uri);
        if (name == null) {
            return null;
        }
        if (!fileToWrite.exists()) {
            File parent = fileToWrite.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = context.getAssets().open(name);
            OutputStream out = null;
            try {
                out = new FileOutputStream(fileToWrite);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // no half-written copy is kept
                fileToWrite.delete();
                throw e;
            } finally {
                in.close();
                if (out != null) {
                    out.close();
                }
            }
        }
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(fileToWrite, ParcelFileDescriptor.MODE_READ_ONLY);
        return new AssetFileDescriptor(pfd, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }
}
