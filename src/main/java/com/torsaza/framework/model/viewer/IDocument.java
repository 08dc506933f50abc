package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;

import java.util.List;

/**
 * 阅读器中打开的一个文档（文本、HTML、图片、EPUB）。
 */
public interface IDocument {
    KJViewerContextInfo getContextInfo();

    void setContextInfo(KJViewerContextInfo info);

    float getPercent();

    boolean setPercent(float percent);

    long getCurPos();

    boolean setCurPos(long pos);

    CharSequence getFullPath();

    CharSequence getRealPath();

    boolean isOpen();

    boolean close();

    CharSequence getFormatName();

    boolean openNextFile();

    boolean openPrevFile();

    List<InnerFileInfo> getInnerFiles();

    InnerFileInfo getCurOpenInnerFile();

    int getCurOpenInnerFileIndex();

    boolean openNextInnerFile();

    boolean openPrevInnerFile();

    boolean openInnerFile(String name, Bookmark curpos);

    String getInnerFile(String url);

    boolean isCompositeFile();

    BookmarkWithContent getBookmark();

    List<BookmarkWithContent> getBookmarks();

    boolean addBookmark(BookmarkWithContent bookmark, boolean needCheckDup);

    void saveBookmarks(boolean isOnlineBook);

    List<BookmarkWithContent> getChapters();

    void setChapters(List<BookmarkWithContent> chapters);

    void saveChapters();

    boolean canBuildChapters();

    List<InnerFileInfo> getCompositeFileChapters();

    boolean prevPage();

    boolean nextPage();

    void draw(IDisplay display, Rect workArea, Rect updateRect);

    byte getWidth(char ch);

    IDocumentRender getDocRender();

    KJViewer getViewer();

    KJViewerToolPool getToolPool();

    int[] getActiveToolbar();

    int[] getActiveToolbarCandiCmds();

    void resetActiveToolbar();

    Keyboard getActiveKeyboard();

    void stopScroll();

    void startScroll();

    void setNormalMode();

    boolean isNormalMode();

    boolean onViewerCmd(int cmd);

    boolean viewerCmdIsEnable(int cmd);

    boolean isEof();

    boolean isBof();

    int getDocType();

    boolean onKeyDown(int keyCode);

    boolean onKeyUp(int keyCode);

    void onTimer(int timerId);

    boolean isNetFile();
}
