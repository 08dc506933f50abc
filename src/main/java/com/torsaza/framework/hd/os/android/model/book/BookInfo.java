package com.torsaza.framework.hd.os.android.model.book;

/**
 * A book of a book list.
 */
public class BookInfo {
    public String title;
    public String imageUrl;
    public String bookId;
}
