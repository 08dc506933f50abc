package com.torsaza.framework.os.android.ui.page.chapterpage;

/**
 * 目录页选定章节（或章节已可读）时通知宿主（目录界面据此结束并把结果交回阅读器）。
 */
public interface OnChapterListener {
    void onFinish();
}
