package com.torsaza.framework.os.android.share;

import android.app.Activity;
import android.content.Intent;

/**
 * Shares a page (title + address) through the system share sheet.
 */
public class OneShare {

    private static OneShare instance;

    public static OneShare getInstance() {
        if (instance == null) {
            instance = new OneShare();
        }
        return instance;
    }

    // bookId/bookName name the shared book (null for a site), isSite tells a site page
    public void getShareUtil(Activity activity, String bookId, String bookName, boolean isSite, String url, String title) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (title == null ? "" : title + " ") + (url == null ? "" : url));
        activity.startActivity(Intent.createChooser(send, title));
    }
}
