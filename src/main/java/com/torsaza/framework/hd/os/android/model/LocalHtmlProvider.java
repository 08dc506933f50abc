package com.torsaza.framework.hd.os.android.model;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

public class LocalHtmlProvider extends ContentProvider {

    public static final Uri contentUri = Uri.parse("content://com.torsaza.localhtmlprovider");

    public static final int prefixLength = "content://com.torsaza.localhtmlprovider".length();

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        String mimetype = uri.getQuery();
        if (mimetype == null) {
            return "";
        }
        return mimetype;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        if (!"r".equals(mode)) {
            throw new FileNotFoundException("Bad mode for " + uri + ": " + mode);
        }

        String s = uri.getEncodedPath(); // the query carries the MIME type (getType), not the file

        // keep the raw path when decoding produced replacement characters
        String sa = Uri.decode(s);
        if (sa.indexOf((char) 65533) == -1) {
            s = sa;
        }

        return ParcelFileDescriptor.open(new File(s), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

}
