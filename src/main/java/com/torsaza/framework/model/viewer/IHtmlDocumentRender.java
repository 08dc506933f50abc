package com.torsaza.framework.model.viewer;

/**
 * HTML 文档的绘制器（WebView）。位置为 0 到 getContentLength 的比例值。
 */
public interface IHtmlDocumentRender extends IDocumentRender {
    void loadHtml(String url, Bookmark bookmark);

    void unload();

    long getContentLength();

    BookmarkWithContent getBookmark();

    long getCurPos();

    void setCurPos(long pos);

    float getPercent();

    boolean setPercent(float percent);
}
