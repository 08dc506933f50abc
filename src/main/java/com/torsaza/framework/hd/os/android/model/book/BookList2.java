package com.torsaza.framework.hd.os.android.model.book;

import java.util.ArrayList;

/**
 * List of books (BookInfo) from a book list page.
 */
public class BookList2 extends ArrayList<Object> {
}
