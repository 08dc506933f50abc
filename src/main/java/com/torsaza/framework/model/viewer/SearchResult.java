package com.torsaza.framework.model.viewer;

/**
 * 查找结果：是否找到，匹配的起止位置（字节偏移）。
 */
public class SearchResult {
    public static final SearchResult NoFound = new SearchResult(false, -1, -1);

    public boolean isFind;
    public long matchBeginPos;
    public long matchEndPos;

    public SearchResult(boolean isFind, long matchBeginPos, long matchEndPos) {
        this.isFind = isFind;
        this.matchBeginPos = matchBeginPos;
        this.matchEndPos = matchEndPos;
    }
}
