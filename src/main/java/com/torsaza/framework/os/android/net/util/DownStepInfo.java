package com.torsaza.framework.os.android.net.util;

/**
 * 一本书的章节下载进度：书 id、已下载数/总数、状态（1 开始下载、3 下载完成）、书架上的行号。
 */
public class DownStepInfo {
    public String bookID;
    public int progress;
    public int maxProgress;
    public int state;
    public int index;
}
