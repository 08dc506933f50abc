package com.torsaza.framework.model.file.format.online;

/**
 * 书籍详情页栈变化的接收者（书城页面）。
 */
public interface IOnlineViewerCallback {
    void updateView(int msg, boolean flag);
}
