package com.torsaza.framework.os.android.model.data;

/**
 * 和阅读目录的一章：章名、章 id、收费类型（0 免费）。
 */
public class BookListItem {
    private String chapterName;
    private String cid;
    private int feeType;

    public String getChapterName() {
        return chapterName;
    }

    public String getCid() {
        return cid;
    }

    public int getFeeType() {
        return feeType;
    }
}
