package com.torsaza.framework.hd.os.android.ui.page;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.book.BookInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Answer to the "sky search" request of SearchBookPage: the recommended books (JSON array of
 * {bid, bn, fm}) are shown in the page's book slots, one book per slot.
 */
class SkySearchCallback extends NBSApiCallback {
    static final int[] SLOTS = {R.id.sky_book_1, R.id.sky_book_2, R.id.sky_book_3, R.id.sky_book_4};

    private final SearchBookPage page;

    SkySearchCallback(SearchBookPage page) {
        this.page = page;
    }

    @Override
    public void onFinished(Object result) {
        if (!(result instanceof JSONArray)) {
            return;
        }
        JSONArray books = (JSONArray) result;
        for (int i = 0; i < books.length() && i < SLOTS.length; i++) {
            JSONObject o = books.optJSONObject(i);
            if (o == null) {
                continue;
            }
            BookInfo book = new BookInfo();
            book.bookId = o.optString("bid");
            book.title = o.optString("bn");
            book.imageUrl = o.optString("fm");
            page.bindBookItem(SLOTS[i], book);
            page.findViewById(SLOTS[i]).setVisibility(android.view.View.VISIBLE);
        }
    }
}
