package com.torsaza.framework.os.android.model.data;

import java.util.List;

/**
 * 沃阅读分页目录（cnt/chapters 的回复，由 Gson 读入）：message 为各卷的章节。
 */
public class ChapterList {
    private String code;
    private List<ChapterLstModel> message;

    public List<ChapterLstModel> getMessage() {
        return message;
    }
}
