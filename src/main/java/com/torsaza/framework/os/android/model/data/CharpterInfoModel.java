package com.torsaza.framework.os.android.model.data;

/**
 * 沃阅读目录的一章：标题、章 id、章序号、章/卷索引串。
 */
public class CharpterInfoModel {
    private String chaptertitle;
    private String chapterid;
    private int chapterseno;
    private String chapterallindex;
    private String volumeallindex;

    public String getChaptertitle() {
        return chaptertitle;
    }

    public String getChapterid() {
        return chapterid;
    }

    public int getChapterseno() {
        return chapterseno;
    }

    public String getChapterallindex() {
        return chapterallindex;
    }

    public String getVolumeallindex() {
        return volumeallindex;
    }
}
