package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * Dialogs of the hd screens: showConfirm asks a question with OK and Cancel.
 */
public class BookshelfHelper {

    public static AlertDialog showConfirm(Activity activity, int titleRes, int messageRes,
                                          DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        builder.setMessage(messageRes);
        builder.setPositiveButton(android.R.string.ok, ok);
        builder.setNegativeButton(android.R.string.cancel, cancel);
        return builder.show();
    }

    // The "add to shelf" prompt of the web screens' menu: books are added from their detail page.
    public static AlertDialog createDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(com.torsaza.framework.hd.R.string.menu_add_to_bookshelf);
        builder.setMessage(com.torsaza.framework.hd.R.string.add_to_bookshelf_tip);
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    // Adds a book file to the shelf (the local read history), as the shelf's own import does.
    public static void addBook(Activity activity, String path) {
        UIFactory.addToShelf(activity, path);
    }

    // Takes a book file off the shelf (out of the read history and its store).
    public static void removeBook(Context context, String path) {
        ApplicationInfo.startService(context);
        if (ApplicationInfo.history == null) {
            ApplicationInfo.loadHistory(context);
        }
        ReadHistory history = ApplicationInfo.history;
        BookUrl book = history.find(new BookUrl(path));
        if (book != null) {
            history.records.remove(book);
            StorageService.instance().deleteOneReadHistory(book);
        }
    }
}
