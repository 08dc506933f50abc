package com.torsaza.framework.os.android.model.data;

import java.util.List;

/**
 * 和阅读一本书的目录（一页）：总章数和本页章节。
 */
public class BookList {
    private int totalSize;
    private List<BookListItem> chapterList;

    public int getTotalSize() {
        return totalSize;
    }

    public List<BookListItem> getChapterList() {
        return chapterList;
    }
}
