package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.format.txt.IKJTextFile;

import java.util.List;

/**
 * 文本文档：超链接、选取、批注、章节、查找、自动滚屏。
 */
public interface ITextDocument extends IDocument {
    HyperLink hitHyperLink(int x, int y);

    boolean jumpToLink(HyperLink link);

    TextRange selectText(int x, int y);

    Annotation hitAnnotation(int x, int y);

    Annotations getAnnotations();

    void saveAnnotations();

    boolean jumpNextChapter();

    boolean jumpPrevChapter();

    List<BookmarkWithContent> findAllChapter(char namebeg, char nameend);

    SearchResult search(Bookmark bm, int flags, String text, SearchCallback canccb);

    SearchResult search(Bookmark bookmark, String content, SearchCallback canccb);

    boolean autoScroll(int delayTime);

    void startDragScroll(float orix);

    boolean stopDragScroll();

    IKJTextFile getITextFile();

    void setSelection(TextRange selection);
}
