package com.torsaza.framework.os.android.model.data;

import java.util.List;

/**
 * 沃阅读书籍详情（cnt/contentinfo 的回复，由 Gson 读入）：书索引、总章数、免费截止章和首批目录。
 */
public class BookDetailModel {
    private String cntindex;
    private int chapternum;
    private int beginchapter;
    private List<ChapterLstModel> chapterLst;

    public String getCntindex() {
        return cntindex;
    }

    public int getChapternum() {
        return chapternum;
    }

    public int getBeginchapter() {
        return beginchapter;
    }

    public List<ChapterLstModel> getChapterLst() {
        return chapterLst;
    }
}
