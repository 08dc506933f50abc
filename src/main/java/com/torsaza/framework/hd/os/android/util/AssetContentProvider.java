/*
 * Serves files by URI, either as a registered content provider or through a plain instance built
 * with a Context. getType reports text for .js and .css paths and image for everything else.
 * openAssetFile first asks AssetFileLoader for the named asset, passing a file of that name under
 * the app root directory. If that yields nothing, it opens the packaged app asset of the same
 * name. openFile opens the URI path directly as a read-only file. Query, insert, update and delete
 * do nothing and return null or 0.
 */
package com.torsaza.framework.hd.os.android.util;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;

public class AssetContentProvider extends ContentProvider {

    /**
     * getContext() is null when the object was not created by the system as a provider, so the
     * constructor's context is used instead.
     */
    protected Context getSafeContext() {
        return getContext() != null?getContext():fallbackContext;
    }

    private Context fallbackContext;
    private AssetFileLoader fileLoader;

    public AssetContentProvider() {
    }

    // Used outside a provider (WapView serves page assets with it).
    public AssetContentProvider(Context context) {
        fallbackContext = context;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        if (uri == null) {
            return null;
        }
        if (uri.getPath().toLowerCase().endsWith(".js") || uri.getPath().toLowerCase().endsWith(".css")) {
            return "text/*";
        }
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        AssetFileDescriptor fd = null;
        String filename = AssetFileLoader.getAssetName(uri);
        // When no asset name can be taken from the URI, nothing is opened and null is returned.
        if (filename != null) {
            // The loader is created on the first request and then reused.
            if(fileLoader == null) {
                fileLoader = new AssetFileLoader();
            }
            File fileToWrite = new File(StorageService.getAppRootDir() +"/" + filename);
            // Any exception or error from the loader is swallowed, so the packaged-asset fallback
            // below still runs.
            try{
                fd = fileLoader.openAssetFile(getSafeContext(), uri, fileToWrite);
            }catch(Exception ex){
            }catch(Error err){
            }
            
            if(fd == null) {
                // failed, try to load the file from the app's assets
                AssetManager am = getSafeContext().getAssets();
                try {
                    fd = am.openFd(filename);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return fd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor fd = null;
        try {
            // The URI path is used as an absolute file path; if opening fails, null is returned.
            fd = ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fd;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
