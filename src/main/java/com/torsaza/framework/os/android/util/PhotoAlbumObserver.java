package com.torsaza.framework.os.android.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Finds the newest picture in the device's photo album (the screenshot taken for a five-star review).
 */
public class PhotoAlbumObserver {

    private final Context context;

    public PhotoAlbumObserver(Context context) {
        this.context = context;
    }

    // Path of the most recently added image, or null when there is none.
    public String getLastPhotoPath() {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
