package com.torsaza.framework.os.android.ui.page;

import android.app.Activity;
import android.content.Intent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;

/**
 * Opens a book in the reader: records the book id being read (-1 for a local book) and starts
 * TorsaZaApp with the path as an ACTION_VIEW extra, for a result with the given request code.
 */
public class TorsaZaLauncher {
    public static void launch(Activity activity, String path, long bookId, int requestCode) {
        ApplicationInfo.readBookId = bookId;
        Intent intent = new Intent(activity, TorsaZaApp.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(Intent.ACTION_VIEW, path);
        activity.startActivityForResult(intent, requestCode);
    }
}
