package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes cached pictures of WebImageView; null when the file is not a picture.
 */
public class BitmapLoader {

    public static Bitmap decodeFile(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
