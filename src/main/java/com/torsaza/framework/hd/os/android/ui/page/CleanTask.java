package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.webkit.WebView;

import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.File;

/**
 * CleanerPage's background clean. It gets seven entries in CleanerPage's order (image, thumbnail,
 * download, temp, "OTHER_CACHE", "WEBVIEW_CACHE", "COMPRESS_DB_TAG"), null for an unticked box:
 * the folders are emptied (the folder itself stays), "OTHER_CACHE" empties the online chapter
 * cache, "COMPRESS_DB_TAG" runs VACUUM on the app's databases and "WEBVIEW_CACHE" clears the
 * WebView cache (on the main thread, at the end). Then the page's button and animation are reset.
 */
class CleanTask extends AsyncTask<File, Void, Void> {
    private final CleanerPage page;
    private boolean clearWebView = false;

    CleanTask(CleanerPage page) {
        this.page = page;
    }

    @Override
    protected Void doInBackground(File... entries) {
        Context context = page.getContext().getApplicationContext();
        for (File entry : entries) {
            if (entry == null || isCancelled()) {
                continue;
            }
            String name = entry.getPath();
            if (page.webviewCacheTag.equals(name)) {
                clearWebView = true;
            } else if (page.compressDbTag.equals(name)) {
                compressDatabases(context);
            } else if ("OTHER_CACHE".equals(name)) {
                String dir = StorageService.getOnlineCacheDir();
                if (dir != null) {
                    emptyFolder(new File(dir));
                }
            } else {
                emptyFolder(entry);
            }
        }
        return null;
    }

    private static void emptyFolder(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                FileSystem.deleteAllFile(child);
            }
        }
    }

    private static void compressDatabases(Context context) {
        for (String name : context.databaseList()) {
            if (name.endsWith("-journal") || name.endsWith("-wal") || name.endsWith("-shm")) {
                continue;
            }
            SQLiteDatabase db = null;
            try {
                db = SQLiteDatabase.openDatabase(context.getDatabasePath(name).getPath(), null,
                        SQLiteDatabase.OPEN_READWRITE);
                db.execSQL("VACUUM");
            } catch (Exception e) {
            } finally {
                if (db != null) {
                    db.close();
                }
            }
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        if (clearWebView) {
            new WebView(page.getContext()).clearCache(true);
        }
        // the button is still selected: this resets it and stops the animation
        page.toggleClean();
    }
}
