package com.torsaza.framework.os.android.model.data;

/**
 * 沃阅读一本书的本地记录（StorageService 的 WOBOOK 表一行）：书的索引、章节/卷索引串、章序号和起始章。
 */
public class WoReaderDBModel {
    public String cntindex;
    public String chapterallindex;
    public String volumeallindex;
    public long chapterseno;
    public long begincharpter;

    public WoReaderDBModel() {
    }

    public WoReaderDBModel(String cntindex, String chapterallindex, String volumeallindex, Long chapterseno,
            int begincharpter) {
        this.cntindex = cntindex;
        this.chapterallindex = chapterallindex;
        this.volumeallindex = volumeallindex;
        this.chapterseno = chapterseno;
        this.begincharpter = begincharpter;
    }

    public long getBegincharpter() {
        return begincharpter;
    }
}
