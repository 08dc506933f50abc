package com.torsaza.framework.os.android.ui.uicontrols;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * Cover pictures decoded from files, kept through soft references so that memory can reclaim
 * them; get decodes the file when it is not (or no longer) held.
 */
public class DiskImgSoftRefMap {

    private static DiskImgSoftRefMap instance;

    private final HashMap<String, SoftReference<Bitmap>> map = new HashMap<String, SoftReference<Bitmap>>();

    public static synchronized DiskImgSoftRefMap getInstance() {
        if (instance == null) {
            instance = new DiskImgSoftRefMap();
        }
        return instance;
    }

    public synchronized Bitmap get(String path) {
        SoftReference<Bitmap> ref = map.get(path);
        Bitmap bm = ref == null ? null : ref.get();
        if (bm == null) {
            bm = BitmapFactory.decodeFile(path);
            if (bm != null) {
                map.put(path, new SoftReference<Bitmap>(bm));
            }
        }
        return bm;
    }
}
