package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.pic.IKJPicFile;
import com.torsaza.framework.model.file.format.pic.KJPicFileDir;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片文档：图片集中的一张为一页，位置为图片序号；缩放比例由拖动工具调节。
 */
public class PicDocument extends KJViewerEventListenerBase implements IPicDocument {
    protected KJViewer viewer;
    protected IDocumentRender docRender;
    protected KJPicFileDir picFile;
    protected String path;
    protected int curIndex;
    protected float zoomScale = 1;
    protected KJViewerToolPool toolPool = new KJViewerToolPool(this);
    protected List<BookmarkWithContent> bookmarks;
    private KJViewerContextInfo contextInfo;
    private String bookmarksPath;

    public PicDocument(KJViewer viewer, IDocumentRender render) {
        this.viewer = viewer;
        this.docRender = render;
        viewer.addListener(this);
    }

    public static PicDocument openPicDocument(KJViewer viewer, String path, Bookmark bookmark) {
        PicDocument doc = (PicDocument) viewer.createDocument(3);
        if (doc != null && doc.open(path, bookmark))
            return doc;
        if (doc != null)
            doc.close();
        return null;
    }

    public boolean open(String fullPath, Bookmark bookmark) {
        KJFileUrl url = KJFileUrl.parse(fullPath);
        if (url == null || !url.isValid())
            return false;
        KJPicFileDir f = new KJPicFileDir();
        int index = f.open(url.filePath);
        if (index < 0)
            return false;
        picFile = f;
        // 图片集为目录（"目录|图片"）或 CBZ（"CBZ|图片"）
        path = f.getPath();
        for (int i = 0; url.innerFilePath != null && i < f.getPicCount(); i++) {
            if (url.innerFilePath.equals(f.getPicName(i)))
                index = i;
        }
        curIndex = bookmark != null && bookmark.txtPos > 0 && bookmark.txtPos < f.getPicCount()
                ? (int) bookmark.txtPos : index;
        return true;
    }

    public void setZoomScale(float scale) {
        zoomScale = scale;
        viewer.refresh(true, null);
    }

    @Override
    public float getZoomScale() {
        return zoomScale;
    }

    @Override
    public IKJPicFile getIKJPicFile() {
        return picFile;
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
        int n = isOpen() ? picFile.getPicCount() : 0;
        return n == 0 ? 0 : (float) (curIndex + 1) / n;
    }

    @Override
    public boolean setPercent(float percent) {
        if (!isOpen())
            return false;
        int n = picFile.getPicCount();
        return setCurPos(Math.max(0, Math.min(n - 1, Math.round(percent * n) - 1)));
    }

    @Override
    public long getCurPos() {
        return curIndex;
    }

    @Override
    public boolean setCurPos(long pos) {
        if (!isOpen() || pos < 0 || pos >= picFile.getPicCount())
            return false;
        curIndex = (int) pos;
        return true;
    }

    @Override
    public CharSequence getFullPath() {
        return isOpen() ? KJFileUrl.makePath(path, picFile.getPicName(curIndex)) : path;
    }

    @Override
    public CharSequence getRealPath() {
        return path;
    }

    @Override
    public boolean isOpen() {
        return picFile != null;
    }

    @Override
    public boolean close() {
        viewer.removeListener(this);
        toolPool.clear();
        if (picFile == null)
            return false;
        picFile.close();
        picFile = null;
        return true;
    }

    @Override
    public CharSequence getFormatName() {
        String ext = FileInfo.getFileExeName(path);
        return ext == null ? "DIR" : ext.toUpperCase();
    }

    @Override
    public boolean openNextFile() {
        return false;
    }

    @Override
    public boolean openPrevFile() {
        return false;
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
        if (!isOpen())
            return null;
        BookmarkWithContent bm = new BookmarkWithContent(curIndex, picFile.getPicName(curIndex));
        bm.percent = getPercent();
        return bm;
    }

    @Override
    public List<BookmarkWithContent> getBookmarks() {
        if (bookmarks == null && isOpen()) {
            bookmarksPath = (String) getFullPath();
            bookmarks = viewer.settingDao.loadFileBookmarks(bookmarksPath, false);
        }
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
            viewer.settingDao.saveFileBookmarks(bookmarksPath, false, bookmarks);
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

    @Override
    public boolean prevPage() {
        return setCurPos(curIndex - 1);
    }

    @Override
    public boolean nextPage() {
        return setCurPos(curIndex + 1);
    }

    @Override
    public void draw(IDisplay display, Rect workArea, Rect updateRect) {
        if (toolPool.getActiveTool() != null && toolPool.getActiveTool().getSketchesRender() != null) {
            toolPool.getActiveTool().getSketchesRender().draw(display, this, workArea, updateRect);
        } else if (docRender != null) {
            docRender.draw(display, this, workArea, updateRect);
        }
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
        // 翻页经由视图（动画后调用 nextPage/prevPage）
        if (cmd == 116 || cmd == 117) {
            viewer.aniRefresh(cmd, null);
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
                return isOpen();
        }
        return false;
    }

    @Override
    public boolean isEof() {
        return !isOpen() || curIndex >= picFile.getPicCount() - 1;
    }

    @Override
    public boolean isBof() {
        return curIndex <= 0;
    }

    @Override
    public int getDocType() {
        return 3;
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
        return false;
    }
}
