package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerHtmlDefaultTool;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;

import java.util.ArrayList;
import java.util.List;

/**
 * HTML 文档：由 IHtmlDocumentRender（WebView）加载和显示，翻页由 WebView 滚动完成。
 */
public class HtmlDocument extends KJViewerEventListenerBase implements IDocument {
    protected KJViewer viewer;
    protected IHtmlDocumentRender docRender;
    protected String path;
    protected KJViewerToolPool toolPool = new KJViewerToolPool(this);
    protected List<BookmarkWithContent> bookmarks;
    private KJViewerContextInfo contextInfo;

    public HtmlDocument(KJViewer viewer, IDocumentRender render) {
        this.viewer = viewer;
        this.docRender = (IHtmlDocumentRender) render;
        toolPool.init(new IKJViewerTool[]{new KJViewerHtmlDefaultTool()}, 0);
        viewer.addListener(this);
    }

    public static HtmlDocument openHtmlDocument(KJViewer viewer, String path, Bookmark bookmark) {
        HtmlDocument doc = (HtmlDocument) viewer.createDocument(2);
        if (doc != null && doc.open(path, bookmark))
            return doc;
        return null;
    }

    public boolean open(String path, Bookmark bookmark) {
        if (docRender == null || path == null)
            return false;
        this.path = path;
        // WebView 打开本地文件要 file:// 地址
        docRender.loadHtml(isNetFile() ? path : "file://" + path, bookmark);
        return true;
    }

    // 同目录中的下一个/上一个 HTML 文件
    public boolean onCmd_NextChapter() {
        return openNextFile();
    }

    public boolean onCmd_PrevChapter() {
        return openPrevFile();
    }

    @Override
    public KJViewerContextInfo getContextInfo() {
        return contextInfo;
    }

    @Override
    public void setContextInfo(KJViewerContextInfo info) {
        contextInfo = info;
    }

    @Override
    public float getPercent() {
        return docRender == null ? 0 : docRender.getPercent();
    }

    @Override
    public boolean setPercent(float percent) {
        return docRender != null && docRender.setPercent(percent);
    }

    @Override
    public long getCurPos() {
        return docRender == null ? 0 : docRender.getCurPos();
    }

    @Override
    public boolean setCurPos(long pos) {
        if (docRender == null)
            return false;
        docRender.setCurPos(pos);
        return true;
    }

    @Override
    public CharSequence getFullPath() {
        return path;
    }

    @Override
    public CharSequence getRealPath() {
        KJFileUrl url = KJFileUrl.parse(path);
        return url == null ? null : url.filePath;
    }

    @Override
    public boolean isOpen() {
        return path != null;
    }

    @Override
    public boolean close() {
        viewer.removeListener(this);
        toolPool.clear();
        if (path == null)
            return false;
        if (docRender != null)
            docRender.unload();
        path = null;
        return true;
    }

    @Override
    public CharSequence getFormatName() {
        return FileInfo.getFileExeName((String) getRealPath()).toUpperCase();
    }

    @Override
    public boolean openNextFile() {
        String next = isOpen() ? KJFileFactory.getNextFile(getDocType(), (String) getRealPath()) : null;
        return next != null && viewer.asyncOpenFile(next, 109);
    }

    @Override
    public boolean openPrevFile() {
        String prev = isOpen() ? KJFileFactory.getPrevFile(getDocType(), (String) getRealPath()) : null;
        return prev != null && viewer.asyncOpenFile(prev, 109);
    }

    @Override
    public List<InnerFileInfo> getInnerFiles() {
        return null;
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile() {
        return null;
    }

    @Override
    public int getCurOpenInnerFileIndex() {
        return -1;
    }

    @Override
    public boolean openNextInnerFile() {
        return false;
    }

    @Override
    public boolean openPrevInnerFile() {
        return false;
    }

    @Override
    public boolean openInnerFile(String name, Bookmark curpos) {
        return false;
    }

    @Override
    public String getInnerFile(String url) {
        return null;
    }

    @Override
    public boolean isCompositeFile() {
        return false;
    }

    @Override
    public BookmarkWithContent getBookmark() {
        return docRender == null ? null : docRender.getBookmark();
    }

    @Override
    public List<BookmarkWithContent> getBookmarks() {
        if (bookmarks == null && isOpen())
            bookmarks = viewer.settingDao.loadFileBookmarks(path, false);
        return bookmarks;
    }

    @Override
    public boolean addBookmark(BookmarkWithContent bookmark, boolean needCheckDup) {
        List<BookmarkWithContent> list = getBookmarks();
        if (list == null || bookmark == null)
            return false;
        for (BookmarkWithContent bm : list) {
            if (bm.txtPos == bookmark.txtPos)
                return false;
        }
        list.add(bookmark);
        return true;
    }

    @Override
    public void saveBookmarks(boolean isOnlineBook) {
        if (bookmarks != null) {
            viewer.settingDao.saveFileBookmarks(path, false, bookmarks);
            bookmarks = null;
        }
    }

    @Override
    public List<BookmarkWithContent> getChapters() {
        return new ArrayList<BookmarkWithContent>();
    }

    @Override
    public void setChapters(List<BookmarkWithContent> chapters) {
    }

    @Override
    public void saveChapters() {
    }

    @Override
    public boolean canBuildChapters() {
        return false;
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters() {
        return null;
    }

    // 翻页由宿主（WebView）完成
    @Override
    public boolean prevPage() {
        return false;
    }

    @Override
    public boolean nextPage() {
        return false;
    }

    @Override
    public void draw(IDisplay display, Rect workArea, Rect updateRect) {
        if (docRender != null)
            docRender.draw(display, this, workArea, updateRect);
    }

    @Override
    public byte getWidth(char ch) {
        return 0;
    }

    @Override
    public IDocumentRender getDocRender() {
        return docRender;
    }

    @Override
    public KJViewer getViewer() {
        return viewer;
    }

    @Override
    public KJViewerToolPool getToolPool() {
        return toolPool;
    }

    @Override
    public int[] getActiveToolbar() {
        return viewer.setting.toolbar.htmlCmds;
    }

    @Override
    public int[] getActiveToolbarCandiCmds() {
        return viewer.setting.toolbar.getHtmlExcludeCmds();
    }

    @Override
    public void resetActiveToolbar() {
        viewer.setting.toolbar.setDefHtmlCmds();
    }

    @Override
    public Keyboard getActiveKeyboard() {
        return viewer.setting.picKeyboard;
    }

    @Override
    public void stopScroll() {
    }

    @Override
    public void startScroll() {
    }

    @Override
    public void setNormalMode() {
    }

    @Override
    public boolean isNormalMode() {
        return true;
    }

    @Override
    public boolean onViewerCmd(int cmd) {
        switch (cmd) {
            case 121:
                onCmd_NextChapter();
                return true;
            case 122:
                onCmd_PrevChapter();
                return true;
        }
        return false;
    }

    @Override
    public boolean viewerCmdIsEnable(int cmd) {
        switch (cmd) {
            case 104:
            case 116:
            case 117:
            case 121:
            case 122:
                return isOpen();
        }
        return false;
    }

    @Override
    public boolean isEof() {
        return getPercent() >= 1;
    }

    @Override
    public boolean isBof() {
        return getCurPos() <= 0;
    }

    @Override
    public int getDocType() {
        return 2;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode) {
        return false;
    }

    @Override
    public void onTimer(int timerId) {
    }

    @Override
    public boolean isNetFile() {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }
}
