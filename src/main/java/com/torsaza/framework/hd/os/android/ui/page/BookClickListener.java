package com.torsaza.framework.hd.os.android.ui.page;

import android.app.Activity;
import android.view.View;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.book.BookInfo;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;

/**
 * Tap on a book slot of SearchBookPage: the book's detail page opens in the store.
 */
class BookClickListener implements View.OnClickListener {
    private final SearchBookPage page;
    private final BookInfo book;

    BookClickListener(SearchBookPage page, BookInfo book) {
        this.page = page;
        this.book = book;
    }

    @Override
    public void onClick(View v) {
        String url = ApplicationInfo.nbsApi.getBookDetailUrl(page.getContext(), book.bookId, null);
        OnlineBookStoreActivity.open((Activity) page.getContext(), url, null, null, 2131296312);
    }
}
