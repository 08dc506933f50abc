/*
 * Presents a plain or container text file as pages and scrolling text for a viewer. A
 * TextStreamReader reads from the file's TextStream and fills TextPage objects with laid-out
 * lines, and each position is a Bookmark holding a character offset. Page turns push the old page
 * start onto a history stack, so backward paging can reread from that start. The scroll modes
 * (line, pixel, drop, drag) change the current page in place and clear that history. Chapters,
 * bookmarks and annotations load lazily from the viewer's settings DAO and are written back by the
 * save methods. The document registers as a viewer listener when it is built, re-paginates when
 * the work area, theme or rotation changes, and must be opened before most methods do any work.
 */
package com.torsaza.framework.model.viewer;

import com.torsaza.framework.advert.AdvertDisplayManager;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.encoding.TextEncoding;
import com.torsaza.framework.model.file.format.txt.IKJTextFile;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;
import com.torsaza.framework.model.viewer.tool.KJViewerTxtDefaultTool;
import com.torsaza.framework.model.viewer.tool.KJViewerTxtSelTool;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.yuanju.smspay.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 文本文档
 *
 */
public class TextDocument extends KJViewerEventListenerBase implements ITextDocument {

    static int lines;

    /**
     * Static, so every TextDocument instance shares it. autoScroll sets it on each tick.
     * stopScroll clears it unless scrollNextChapterStop is set.
     */
    public static boolean scrollToNextChapter = false;//自动滚屏进行中的标志
    /**
     * autoScroll sets this when end-of-file scrolling hands over to a page turn. While it is true,
     * stopScroll keeps scrollToNextChapter and skips adjustPage, and onCmd_NextPage uses an
     * animated refresh instead of command 114. stopScroll resets it to false as its last step.
     */
    private boolean scrollNextChapterStop = false;//标志跳转章节后是否结束滚屏

    public void setReadingFlag(boolean flag) {
        txtIsInReading = flag;
    }

    public boolean getReadingFlag() {
        return txtIsInReading;
    }

    /**
     * Lets a caller ask the next stopScroll to keep scrollToNextChapter and skip adjustPage.
     * stopScroll clears the flag again afterwards.
     */
    public void setScrollNextChapterStop(boolean flag) {
        scrollNextChapterStop = flag;
    }

    protected KJViewer viewer;
    /**
     * nextPage and prevPage replace this with a new TextPage after clearing the old one, so a
     * reference taken earlier from getPage ends up pointing at an emptied page.
     */
    protected TextPage page;
    protected Annotations annotations;
    protected IDocumentRender docRender;

    /**
     * Stays null until getBookmarks loads it. saveBookmarks and openInnerFile set it back to null
     * so that the next getBookmarks reloads it from the settings DAO.
     */
    protected List<BookmarkWithContent> bookmarks; // 可为null

    // 章节信息
    protected List<BookmarkWithContent> chapters;
    // 分析器
    protected TextStreamReader analyzer;
    // 向前翻页的堆栈
    protected Stack<Bookmark> hisPages;
    /**
     * Built with this document as owner and filled by initToolPool in the constructor. close sets
     * it to null, which is why isSelectionMode checks for null.
     */
    protected KJViewerToolPool toolPool = new KJViewerToolPool(this);
    private KJViewerContextInfo cInfo;

    /**
     * Nothing is open yet, so isOpen stays false until open or openFile succeeds. The reader and
     * the history stack are created before the document registers as a viewer listener, so events
     * that arrive early find them present.
     */
    public TextDocument(KJViewer viewer, IDocumentRender drender) {
        this.analyzer = new TextStreamReader();
        this.hisPages = new Stack<Bookmark>();
        this.viewer = viewer;
        this.docRender = drender;
        this.page = new TextPage();
        viewer.addListener(this);
        initToolPool();
    }

    /**
     * The returned object changes after each page turn, because nextPage and prevPage reassign the
     * page field.
     */
    public final TextPage getPage() {
        return page;
    }

    /**
     * setChapters sets this. getChapters clears it when it loads a fresh list, and saveChapters
     * clears it after writing, so chapters are only persisted after an explicit replacement.
     */
    private boolean chaptersIsModified = false;

    /**
     * Cached text of the info area. onChangeInfo sets it to null so the next getInfo rebuilds it
     * from the settings.
     */
    private String infoStr; // 信息字符串
    /**
     * Scratch Bookmark reused by setPercent, setCurPos and the inner-file navigation methods. Each
     * caller overwrites txtPos before using it, so its value only holds until the next such call.
     */
    private Bookmark bm = new Bookmark();
    private boolean txtIsInReading;

    /**
     * Builds the string only once, then returns the cache until onChangeInfo clears it.
     */
    public final String getInfo() {
        if (infoStr == null) {
            infoStr = viewer.setting.infoArea.toString();
        }
        return infoStr;
    }

    /**
     * Registers two tools: the default text tool and the selection tool. isSelectionMode and
     * onCmd_SelMode find the selection tool by the name "Text.SelTool".
     */
    protected void initToolPool() {
        IKJViewerTool[] tools = new IKJViewerTool[2];
        tools[0] = new KJViewerTxtDefaultTool();
        tools[1] = new KJViewerTxtSelTool();
        toolPool.init(tools, 0);
    }

    /**
     * Looks up the tool named in the global settings. If none matches, it retries with the name
     * "Text.PanTool". If that also finds nothing, setActiveTool receives null.
     */
    public void setDefaultTool() {
        if (toolPool == null) {
            return;
        }
        IKJViewerTool toolPan = null;
        String toolName = viewer.setting.globSetting.txtDefaultToolName;
        toolPan = toolPool.findByName(toolName);
        if (toolPan == null) {
            toolName = "Text.PanTool";
            toolPan = toolPool.findByName(toolName);
        }
        toolPool.setActiveTool(toolPan);

    }

    @Override
    public KJViewerContextInfo getContextInfo() {
        return cInfo;
    }

    @Override
    public void setContextInfo(KJViewerContextInfo info) {
        cInfo = info;
    }

    /**
     * The fraction is the current page's start offset divided by the text length. For example, a
     * page starting at 2500 in 10000 characters gives 0.25. It returns 0 when the document is
     * closed or the page has no bookmark.
     */
    @Override
    public float getPercent() {
        float px = 0;

        if (isOpen()) {
            Bookmark bm = page.getBookmark();
            if (bm != null)
                px = ((float) bm.txtPos) / analyzer.getTextLength();
        }
        return px;

    }

    /**
     * Exact float comparison means the call is a no-op only when the value is identical. At 1 the
     * stream is placed at the text end and prevPage reads backward, so the last full page is
     * shown. Other values are scaled, for example 0.4 of 10000 gives 4000, and passed to
     * adjustBookmark, which may move the position before setCurPos uses it.
     */
    @Override
    public boolean setPercent(float px) {
        if (getPercent() == px)
            return true;
        if (px == 0) {
            setCurPos(0);
            return true;
        }
        if (px == 1) {
            setCurPos(analyzer.getTextLength());
            return prevPage();
        }
        // Casting to long truncates, so 0.33333 of 10 characters gives offset 3.
        long txtpos = (long) (px * analyzer.getTextLength());
        bm.txtPos = txtpos;
        if (analyzer.adjustBookmark(bm)) {
            txtpos = bm.txtPos;
            setCurPos(txtpos);
            return true;
        } else
            return false;
    }

    @Override
    public long getCurPos() {
        long pos = 0;
        if (isOpen()) {
            Bookmark bm = page.getBookmark();
            if (bm != null)
                pos = bm.txtPos;
        }
        return pos;
    }

    /**
     * Works only when the reader accepts the position. The page and the back history are cleared
     * because pages saved before the jump no longer lead back to this position. nextPage then
     * reads the first page forward from the new offset.
     */
    @Override
    public boolean setCurPos(long pos) {
        bm.txtPos = pos;
        boolean ret = false;
        if (isOpen() && analyzer.setBookmark(bm)) {
            page.clear();
            hisPages.clear();
            nextPage();
            ret = true;
        }
        return ret;
    }

    @Override
    public CharSequence getFullPath() {
        return analyzer.getFullPath();
    }

    @Override
    public CharSequence getRealPath() {
        return analyzer.getRealPath();
    }

    @Override
    public boolean isOpen() {
        return analyzer == null ? false : analyzer.isOpen();
    }

    /**
     * Removing the listener, dropping the renderer and clearing the tool pool happen even when
     * nothing is open, and in that case the method returns false. When a file is open, scrolling
     * is stopped first, because stopScroll still uses viewer, page and the settings. Then the
     * references are released, the reader is closed, and viewer is cleared last.
     */
    @Override
    public boolean close() {
        viewer.removeListener(this);
        docRender = null;
        toolPool.clear();
        toolPool = null;
        if (!isOpen()) {
            return false;
        } else {
            // 先停止滚屏
            stopScroll();
            page.clear();
            page = null;
            hisPages.clear();
            hisPages = null;
            txtSelection = null;

            if (bookmarks != null)
                bookmarks.clear();
            bookmarks = null;
            chapters = null;
            annotations = null;
            sr = null;
            docRender = null;

            scrollCache = null;

            analyzer.close();
            analyzer = null;
            viewer = null;
            return true;
        }
    }

    /**
     * Dereferences the reader's text file, so it needs an open document.
     */
    @Override
    public CharSequence getFormatName() {
        return analyzer.getTextFile().getFormatName();
    }

    /**
     * KJFileFactory supplies the file after the current real path for this document type, and the
     * viewer opens it asynchronously with open type 109. It returns false when the document is
     * closed or no next file exists.
     */
    @Override
    public boolean openNextFile() {
        if (isOpen()) {
            String curfile = (String) getRealPath();
            String nxtfile = KJFileFactory.getNextFile(getDocType(), curfile);
            if (nxtfile != null) {
                return viewer.asyncOpenFile(nxtfile, 109);
            }
        }
        return false;
    }

    /**
     * Mirror of openNextFile, using the previous file from KJFileFactory.
     */
    @Override
    public boolean openPrevFile() {
        if (isOpen()) {
            String curfile = (String) getRealPath();
            String prvfile = KJFileFactory.getPrevFile(getDocType(), curfile);
            if (prvfile != null) {
                return viewer.asyncOpenFile(prvfile, 109);
            }
        }
        return false;
    }

    /**
     * Writes only when chapters can be built for this file and setChapters has changed them. The
     * chapters are stored through the same DAO call as bookmarks, with the flag set to true. The
     * modified flag is cleared even when no DAO is present.
     */
    @Override
    public void saveChapters() {
        if (canBuildChapters() && chaptersIsModified) {
            IViewerSettingDao dao = viewer.settingDao;
            // 先获取文件路径和章节数据
            String path = (String) getFullPath();
            List<BookmarkWithContent> chapters = this.chapters;
            if (dao != null) {
                dao.saveFileBookmarks(path, true, chapters);
            }
            chaptersIsModified = false;
        }
    }

    /**
     * Online books are stored under ApplicationInfo.readBookId, and local files under their full
     * path with the chapter flag false. The list is then set to null, so getBookmarks reloads it
     * from storage next time.
     */
    @Override
    public void saveBookmarks(boolean isOnlineBook) {
        if (bookmarks != null) {
            if (isOnlineBook) {
                viewer.settingDao.saveOnlineBookMarks(ApplicationInfo.readBookId, bookmarks);
            } else {
                viewer.settingDao.saveFileBookmarks((String) getFullPath(), false, bookmarks);
            }

            bookmarks = null;
        }
    }

    /**
     * Returns null when closed; otherwise the reader's text file lists its inner files.
     */
    @Override
    public List<InnerFileInfo> getInnerFiles() {
        if (isOpen() == false)
            return null;
        return analyzer.getTextFile().getInnerFiles();
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile() {
        if (isOpen() == false)
            return null;
        return analyzer.getTextFile().getCurOpenInnerFile();
    }

    /**
     * Returns -1 instead of an index when the document is closed.
     */
    @Override
    public int getCurOpenInnerFileIndex() {
        if (isOpen() == false)
            return -1;
        return analyzer.getTextFile().getCurOpenInnerFileIndex();
    }

    /**
     * Refused while the selection tool is active. In a container file it opens the next inner
     * file: CHM, KOT and EPUB formats open it at offset 0, and other formats open it without a
     * bookmark. In a plain file it jumps to the first chapter that starts after the current page.
     */
    @Override
    public boolean openNextInnerFile() {
        if (isOpen() == false || isSelectionMode()) {
            return false;
        }
        if (isCompositeFile()) {
            InnerFileInfo innerFile = analyzer.getTextFile().getNextInnerFile();
            if (innerFile != null) {
                // Combines the container's real path and the inner path into one full path that
                // asyncOpenFile can open.
                KJFileUrl url = new KJFileUrl((String) getRealPath(),
                        innerFile.innerFilePath);
                String nxtfile = url.makeFullPath();
                if (viewer.isChmFormat()
                        || viewer.isFormat("KOT")
                        || viewer.isFormat("EPUB")
                        || viewer.isFormat("EPUB2")) {
                    // chm epub kot 从下一个内部文件的开头打开
                    bm.txtPos = 0;
                    return viewer.asyncOpenFile(nxtfile, bm, 106);
                } else {
                    return viewer.asyncOpenFile(nxtfile, 106);
                }
            }
            return false;
        } else {
            // 非复合文件按章节跳转
            BookmarkWithContent curBm = getBookmark();
            List<BookmarkWithContent> chapters = getChapters();
            if (chapters != null && curBm != null) {
                for (BookmarkWithContent bm : chapters) {
                    // The comparison is strict, so a page that starts exactly at a chapter start
                    // moves on to the following chapter. For example, with chapters at 0, 1200 and
                    // 5000 and a page at 1200, the jump goes to 5000.
                    if (bm.txtPos > curBm.txtPos) {
                        getViewer().jumpToBm(bm);
                        return true;
                    }
                }
            }
            return false;
        }
    }

    @Override
    public boolean openPrevInnerFile() {
        // Uses isFromTop false and open type 105.
        return openPrevInnerFile(false, 105);
    }

    /**
     * For KOT the inner file opens with a null bookmark. For CHM or EPUB with isFromTop false it
     * opens at offset 0. CHM or EPUB with isFromTop true, and all other formats, fall through to
     * an open without a bookmark. In a plain file, the chapter before the current one is chosen.
     */
    public boolean openPrevInnerFile(boolean isFromTop, int openType) {
        if (isOpen() == false || isSelectionMode()) {
            return false;
        }
        if (isCompositeFile()) {
            InnerFileInfo innerFile = analyzer.getTextFile().getPrevInnerFile();
            if (innerFile != null) {
                KJFileUrl url = new KJFileUrl((String) getRealPath(),
                        innerFile.innerFilePath);
                String prvfile = url.makeFullPath();
                if (viewer.isFormat("KOT")) {
                    return viewer.asyncOpenFile(prvfile, null, openType);
                } else if (viewer.isChmFormat() || viewer.isFormat("EPUB") || viewer.isFormat("EPUB2")) {
                    // 不自动跳入上一个内部文件的首页
                    if (!isFromTop) {
                        bm.txtPos = 0;
                        return viewer.asyncOpenFile(prvfile, bm, openType);
                    }
                }
                return viewer.asyncOpenFile(prvfile, openType);
            }
            return false;
        } else {
            // 非复合文件按章节跳转
            BookmarkWithContent curBm = getBookmark();
            List<BookmarkWithContent> chapters = getChapters();
            if (chapters != null && curBm != null) {
                BookmarkWithContent rightBm = null;
                // rightBm trails one chapter behind. With chapters at 0, 1200 and 5000 and the
                // page at 1300, the loop stops at 5000 and jumps to 1200. With the page at 1200,
                // it stops at 1200 and jumps to 0. With the page at 0, it jumps to 0 itself.
                for (BookmarkWithContent bm : chapters) {
                    if (bm.txtPos >= curBm.txtPos) {
                        getViewer().jumpToBm(rightBm != null ? rightBm : bm);
                        return true;
                    }
                    rightBm = bm;
                }
                // Covers a page that lies after the start of the last chapter. With chapters 0 and
                // 1200 and the page at 3000, the loop ends without a jump, so this step goes to
                // 1200.
                if (rightBm != null && curBm != null && rightBm.txtPos < curBm.txtPos) {
                    getViewer().jumpToBm(rightBm);
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * curpos must be non-null, because its txtPos is read directly. The reading position is saved
     * before the reader switches files. Selection, chapters and bookmarks are dropped so they
     * reload for the new inner file. Layout is recalculated before nextPage reads the first page,
     * and only then is the change event fired.
     */
    @Override
    public boolean openInnerFile(String name, Bookmark curpos) {
        if (isOpen() == false || name == null || !isCompositeFile()) {
            return false;
        }
        txtSelection = null;
        chapters = null;//跳章节后刷新章节
        // 记录阅读位置
        viewer.saveReadPos(false);
        if (!analyzer.openInnerFile(name, curpos.txtPos))
            return false;

        if (!isNormalMode())
            stopScroll();

        page.clear();
        hisPages.clear();

        bookmarks = null;
        page.calcLayout(viewer.setting);
        nextPage();
        viewer.fireChangeInnerFile(null);

        return true;


    }

    /**
     * Does the same as the other openInnerFile, but does not save the reading position first. With
     * prev true the first page shown is read backward through prevPage; otherwise it is read
     * forward through nextPage.
     */
    public boolean openInnerFile(String name, boolean prev) {
        if (isOpen() == false || name == null || !isCompositeFile()) {
            return false;
        }
        txtSelection = null;
        chapters = null;//跳章节后刷新章节
        if (!analyzer.openInnerFile(name, prev)) {
            return false;
        }

        if (!isNormalMode())
            stopScroll();

        page.clear();
        hisPages.clear();

        bookmarks = null;
        page.calcLayout(viewer.setting);
        if (prev) {
            prevPage();
        } else {
            nextPage();
        }
        viewer.fireChangeInnerFile(null);

        return true;
    }

    /**
     * Returns the inner part of a url only when its container path matches the current real path,
     * ignoring case. For any other container, or an invalid url, it returns null.
     */
    @Override
    public String getInnerFile(String url) {
        if (isOpen() == false || url == null || !isCompositeFile()) {
            return null;
        }
        KJFileUrl u = KJFileUrl.parse(url);
        if (!u.isValid()) {
            return null;
        }
        if (u.filePath.equalsIgnoreCase((String) getRealPath())) {
            return u.innerFilePath;
        }
        return null;
    }

    /**
     * Reaches through the reader to its text file, so it needs an open document. Callers in this
     * class check isOpen before calling it.
     */
    @Override
    public boolean isCompositeFile() {
        return analyzer.getTextFile().isCompositeFile();
    }

    /**
     * For KOT the percent counts inner files, not characters. For example, inner index 4 of 20
     * items gives (4+1)/20 = 0.25, and the chapter name and index come from the open inner file.
     * Other formats use the page's start offset divided by the text length.
     */
    @Override
    public BookmarkWithContent getBookmark() {
        if (isOpen() == false) {
            return null;
        }
        BookmarkWithContent bm = page.getBookmarkWithContent();
        if (bm == null) {
            bm = new BookmarkWithContent();
        }
        if (getFormatName().equals("KOT")) {
            KJTextFileKot kotTextFile = (KJTextFileKot) getITextFile();
            int itemCount = kotTextFile.getOnlineResource().getItemCount();
            if (itemCount > 0) {
                bm.percent = ((float) (getCurOpenInnerFileIndex() + 1)) / itemCount;
            }
            InnerFileInfo curOpenInnerFile = getCurOpenInnerFile();
            bm.mChapterName = curOpenInnerFile == null ? "" : curOpenInnerFile.title;
            bm.mChapterIndex = getCurOpenInnerFileIndex();
        } else {
            //计算百分比
            bm.percent = ((float) bm.txtPos) / analyzer.getTextLength();
        }
        return bm;
    }

    @Override
    public List<BookmarkWithContent> getBookmarks() {
        if (isOpen() == false) {
            return null;
        }

        // Loads when the cache is null or empty, so an empty list is reloaded on every call.
        // Online books need a DAO; for local files the DAO is used without a null check.
        if (ValueUtil.isListEmpty(bookmarks)) {
            if (viewer.isOnlineBook && ValueUtil.isNotEmpty(viewer.settingDao)) {
                bookmarks = viewer.settingDao
                        .loadOnlineBookMarks(ApplicationInfo.readBookId);
            } else {
                String path = (String) getFullPath();
                bookmarks = viewer.settingDao.loadFileBookmarks(path, false);
            }
        }

        return bookmarks;
    }

    /**
     * Chapters from the reader take priority. Stored chapters are loaded only when the reader has
     * none and the file supports building chapters. The lookup runs only while the cache is null,
     * and openInnerFile resets it to null.
     */
    @Override
    public List<BookmarkWithContent> getChapters() {
        if (isOpen() == false) {
            return null;
        }
        List<BookmarkWithContent> tempChapters = analyzer.getAllChapters();
        if (chapters == null) {
            if (tempChapters != null) {
                //有缓存章节
                chapters = tempChapters;
            } else if (canBuildChapters()) {
                //没章节缓存，又支持查找章节，从数据库去查
                String path = (String) getFullPath();
                chapters = viewer.settingDao.loadFileBookmarks(path, true);
            }
            chaptersIsModified = false;
        }
        return chapters;
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters() {
        if (isOpen() == false) {
            return null;
        }
        return analyzer.getCompositeFileChapters();
    }

    /**
     * A null argument becomes an empty list, so the cleared state can still be saved. Marking the
     * list modified makes the next saveChapters write it.
     */
    @Override
    public void setChapters(List<BookmarkWithContent> chapters) {
        if (chapters == null) {
            this.chapters = new ArrayList<BookmarkWithContent>();
        } else {
            this.chapters = chapters;
        }
        chaptersIsModified = true;
    }

    /**
     * Returns false when the document is closed, the bookmark is null, or no list is available. A
     * bookmark counts as a duplicate when both mChapterIndex and txtPos match an existing one. New
     * entries go only into the cached list; saveBookmarks persists them.
     */
    @Override
    public boolean addBookmark(BookmarkWithContent bookmark, boolean needCheckDup) {
        if (isOpen() == false) {
            return false;
        }
        if (bookmark == null) {
            return false;
        }
        List<BookmarkWithContent> list = getBookmarks();
        if (list == null) {
            return false;
        }
        for (BookmarkWithContent bm : list) {
            if (bm.mChapterIndex == bookmark.mChapterIndex
                    && bm.txtPos == bookmark.txtPos) {
                return false;
            }
        }
        list.add(bookmark);
        return true;
    }

    /**
     * Tries two paths. If the history holds an earlier page start, the stream moves there and the
     * page is reread forward. Otherwise the page is read backward from the current start. When the
     * page is the first page and there is no history, nothing changes and true is returned.
     */
    @Override
    public boolean prevPage() {
        AdvertDisplayManager.getInstance().jumpPage(viewer, false);
        boolean ret = true;

        ret = true;
        if (!hisPages.isEmpty()) {
            // 根据栈顶恢复上一页
            AdvertDisplayManager.getInstance().setIfAdPage(viewer, page);
            // Peeks before popping, so if setBookmark rejects the position the entry stays on the
            // stack and false is returned.
            Bookmark bm = hisPages.peek();
            if (analyzer.setBookmark(bm)) {
                hisPages.pop();
                page.clear();
                ret = analyzer.readNextPage(this, page, viewer.setting);
                viewer.updateInfoArea(false, true);
            } else
                ret = false;
        } else {
            // 真正的往前翻页
            Bookmark bm = page.isEmpty() ? analyzer.getStreamCurPos() : page
                    .getBookmark();
            if (bm != null && page.isFirstPage() == false) {
                // 移动流
                analyzer.setBookmark(bm);
                // 读取前一页
                TextPage newPage = new TextPage();
                newPage.copySetting(page);
                ret = analyzer.readPrevPage(this, newPage, viewer.setting);
                if (ret == false && !newPage.isFull()) {
                    // 前文不足一页，定位到文首
                    bm.txtPos = 0;
                    analyzer.setBookmark(bm);
                    newPage.clear();
                    analyzer.readNextPage(this, newPage, viewer.setting);
                }
                // 更新页
                page.clear();
                page = newPage;
                viewer.updateInfoArea(false, false);
            }
        }
        return ret;
    }

    /**
     * When the option to keep the last line is on, that line moves to the top of the new page, so
     * consecutive pages overlap by one line. The old page's start is pushed onto the history for
     * prevPage. It does nothing and returns false once the reader is at end of file.
     */
    @Override
    public boolean nextPage() {
        AdvertDisplayManager.getInstance().jumpPage(viewer, true);
        boolean ret = false;
        if (analyzer.isEof() == false) {
            TextPage newPage = new TextPage();
            newPage.copySetting(page);
            if (viewer.setting.txtSetting.isEnableSaveLastLine() && page.isEmpty() == false) {
                // 复制原页最后一行，实现翻页显示的重叠效果
                int lastIndex = page.lines.size() - 1;
                // The line is taken out of the old page before page.clear, so clearing the old
                // page does not drop it.
                TextLine line = page.lines.remove(lastIndex);
                newPage.addLine(line);
            }
            // 清空原页，读取新页
            Bookmark bm = page.getBookmark();
            page.clear();
            AdvertDisplayManager.getInstance().setIfAdPage(viewer, newPage);
            // For an advert page the stream is moved back to the old page's start, so readNextPage
            // reads the same text again.
            if (newPage.isAdvertPage) {
                analyzer.setBookmark(bm);
            }

            ret = analyzer.readNextPage(this, newPage, viewer.setting);
            // 记录翻页历史
            if (bm != null) {
                // A push happens only when the old page had a start. The history therefore grows
                // by one entry per forward turn and shrinks by one per restoring prevPage.
                hisPages.push(bm);
            }
            // 更新页
            page = newPage;
            viewer.updateInfoArea(false, false);
        }
        return ret;
    }

    /**
     * Reads the following page into a temporary page only to learn where it starts, then returns
     * the stream to its saved position. The current page and the history stay untouched. For
     * example, a next page starting at 3000 in 12000 characters gives 0.25.
     */
    public float getNextPagePencent() {
        float px = 0;

        // 读取下页，不修改page内容
        TextPage newPage = new TextPage();
        newPage.copySetting(page);
        Bookmark streamPos = analyzer.getStreamCurPos();
        analyzer.readNextPage(this, newPage, viewer.setting);
        if (streamPos != null)
            analyzer.setBookmark(streamPos);

        if (isOpen()) {
            Bookmark bm = newPage.getBookmark();
            if (bm != null)
                px = ((float) bm.txtPos) / analyzer.getTextLength();
        }
        return px;
    }

    /**
     * When the active tool supplies a sketch renderer, that renderer draws on its own. Link,
     * annotation and selection marking are skipped, and so is the scroll-task bookkeeping.
     * Otherwise the page is marked first, then rendered.
     */
    @Override
    public void draw(IDisplay display, Rect workArea, Rect updateRect) {
        IKJViewerTool tool = toolPool.getActiveTool();
        IDocumentRender toolSketchesRender = null;
        if (tool != null) {
            toolSketchesRender = tool.getSketchesRender();
        }
        if (toolSketchesRender != null) {
            // 工具定制草图，使用该草图绘制
            toolSketchesRender.draw(display, this, workArea, updateRect);
        } else {
            if (isOpen()) {

                page.findLink(analyzer.getTextFile().getHypterLinks());

                // 高亮其中的批注
                page.findAnnotation(getAnnotations());

                // 高亮其中的选取内容
                page.setSelection(txtSelection);

            }

            IDocumentRender dr = getDocRender();
            if (dr != null) {
                dr.draw(display, this, workArea, updateRect);
            }

            // Clears the auto-scroll task's busy flag under its lock once the frame is drawn. The
            // drag-scroll task advances one step per draw call.
            if (autoScrollTask != null) {
                synchronized (autoScrollTask) {
                    autoScrollTask.isBusy = false;
                }
            }
            if (dragScrollTask != null) {
                dragScrollTask.scroll();
            }

        }

    }

    /**
     * Without a renderer, the font size cast to a byte stands in for the character width.
     */
    @Override
    public byte getWidth(char ch) {
        byte width = 0;
        ITextDocumentRender dr = (ITextDocumentRender) getDocRender();
        if (dr != null)
            width = dr.getWidth(ch);
        else
            width = (byte) viewer.setting.txtTheme.font.size;
        return width;
    }

    @Override
    public IDocumentRender getDocRender() {
        return docRender;
    }

    /**
     * Applies the same test draw uses to choose between the tool's sketch renderer and normal
     * rendering.
     */
    public boolean isSketchesMode() {
        IKJViewerTool tool = toolPool.getActiveTool();
        IDocumentRender toolSketchesRender = null;
        if (tool != null) {
            toolSketchesRender = tool.getSketchesRender();
        }

        return toolSketchesRender != null;
    }

    @Override
    public KJViewer getViewer() {
        return viewer;
    }

    @Override
    public KJViewerToolPool getToolPool() {
        return toolPool;
    }

    // 业务部分
    @Override
    public int[] getActiveToolbar() {
        return viewer.setting.toolbar.txtCmds;
    }

    @Override
    public int[] getActiveToolbarCandiCmds() {
        return viewer.setting.toolbar.getTxtExcludeCmds();
    }

    @Override
    public void resetActiveToolbar() {
        viewer.setting.toolbar.setDefTxtCmds();
    }

    @Override
    public Keyboard getActiveKeyboard() {
        return viewer.setting.txtKeyboard;
    }

    /**
     * In normal mode only the two flags are touched. In a scroll mode it stops the scroll task,
     * switches the settings to normal mode, trims the page, fires the mode event, and on an
     * AndroidKJViewer in paper mode turns page mode off. The stop flag is cleared as the last
     * step.
     */
    @Override
    public void stopScroll() {
        if (!scrollNextChapterStop)
            scrollToNextChapter = false;
        if (!isNormalMode()) {
            enableAutoScrollPage(false);
            // This must come before adjustPage, because adjustPage returns at once unless the
            // settings are in normal mode.
            viewer.setting.txtSetting.setNormalMode();
            // 退出滚屏前的修正
            if (!scrollNextChapterStop)
                adjustPage();

            viewer.fireChangeScrollModeEvent(null);
            if (viewer instanceof AndroidKJViewer
                    && AppManager.getInstance().getPaperMode()) {
                ((AndroidKJViewer) viewer).changePageMode(false);
            }
        }
        scrollNextChapterStop = false;
    }

    /**
     * Resets the end-of-file tick counter. setNormalMode runs stopScroll first, which ends any
     * running scroll task and trims the page. After that the scroll mode is set in the settings
     * and a new task is started.
     */
    @Override
    public void startScroll() {
        scrollEndIndex = 0;
        if (viewer instanceof AndroidKJViewer
                && AppManager.getInstance().getPaperMode()) {
            ((AndroidKJViewer) viewer).changePageMode(true);
        }
        setNormalMode();
        viewer.refresh(true, null);
        viewer.setting.txtSetting.startScroll();
        enableAutoScrollPage(true);
        viewer.fireChangeScrollModeEvent(null);
    }

    @Override
    public void setNormalMode() {
        stopScroll();
    }

    @Override
    public boolean isNormalMode() {
        return viewer.setting.txtSetting.isNormalMode();
    }

    /**
     * draw synchronizes on this object when it clears the busy flag.
     */
    private TextAutoScrollTask autoScrollTask = null;
    /**
     * A range of text offsets. setSelection stores it only while the document is open. Inner-file
     * switches and close clear it.
     */
    private TextRange txtSelection;

    /**
     * Any existing task is stopped and dropped first, so calling this method twice never leaves
     * two tasks running. A new task starts only when bval is true.
     */
    protected void enableAutoScrollPage(boolean bval) {
        if (autoScrollTask != null) {
            autoScrollTask.stop();
            autoScrollTask = null;
        }
        if (bval) {
            autoScrollTask = new TextAutoScrollTask(this);
            autoScrollTask.start();
        }
    }

    /**
     * 退出滚屏后自动进行页面调整
     */
    protected final void adjustPage() {
        if (!isNormalMode())
            return;
        // 如果显示满了，删掉尾部的行并修改书签到最后所在的位置
        if (page.isScrollFull()) {
            Bookmark bm = page.getLastLineBookmark();
            while (page.lines.size() > page.maxLineCount) // 在绘制前会在屏外添加下一行，此时需要删掉
            {
                bm = page.getLastLineBookmark();
                page.removeLastLine();
            }
            analyzer.setBookmark(bm);
        }
    }

    /**
     * Each handled command returns true, and unknown ids return false. For 121, 122 and 175, ZIP
     * and RAR use chapter jumps; other formats use inner-file navigation, which itself falls back
     * to chapters for plain files. The command id is logged first.
     */
    @Override
    public boolean onViewerCmd(int cmd) {
        LogUtils.i("下一页", "" + cmd);
        switch (cmd) {
            case 105:
                openPrevFile();
                return true;
            case 106:
                openNextFile();
                return true;
            case 122:
            case 175:
                if (viewer.isFormat("ZIP") || viewer.isFormat("RAR")){
                    jumpPrevChapter();
                } else {
                    openPrevInnerFile();
                }
                return true;
            case 121:
                if (viewer.isFormat("ZIP") || viewer.isFormat("RAR")) {
                    jumpNextChapter();
                } else {
                    openNextInnerFile();
                }
                return true;
            case 117:
                onCmd_PrevPage();
                return true;
            case 116:
                onCmd_NextPage();
                return true;
            case 114:
                onCmd_SpeedDown();
                return true;
            case 115:
                onCmd_SpeedUp();
                return true;
            case 131:
                onCmd_SelMode();
                return true;
            case 108:
                onCmd_AutoScroll();
                return true;
        }
        return false;
    }

    /**
     * Unlisted ids are disabled, and 104 to 106 are enabled in every state. 114 and 115 need
     * auto-scroll mode. The paging group is disabled while selecting. 121 and 122 need either no
     * chapter building or a non-empty chapter list. 130 needs a container file outside selection.
     * 123 and 124 need CHM or EPUB.
     */
    @Override
    public boolean viewerCmdIsEnable(int cmd) {
        boolean ret = false;
        switch (cmd) {
            case 104:
            case 105:
            case 106:
                ret = true;
                break;
            case 114:
            case 115:
                ret = viewer.setting.txtSetting.isAutoScrollMode();
                break;
            case 100:
            case 101:
            case 108:
            case 111:
            case 116:
            case 117:
            case 118:
            case 126:
            case 131:
                ret = !isSelectionMode();
                break;
            case 121:
            case 122:
                if (!isSelectionMode()) {
                    List<BookmarkWithContent> chapters = getChapters();
                    ret = !canBuildChapters() || (chapters != null && chapters.size() > 0);
                }
                break;
            case 130:
                ret = isSelectionMode() ? false : isCompositeFile();
                break;
            case 123:
            case 124:
                ret = viewer.isFormat("CHM") || viewer.isFormat("EPUB");
                break;
        }
        return ret;
    }

    /**
     * 命令处理：选择模式
     */
    public void onCmd_SelMode() {
        // Does nothing while the selection tool is already active; otherwise it activates the tool
        // named "Text.SelTool".
        if (!isSelectionMode()) {
            IKJViewerTool tool = toolPool.getActiveTool();
            IKJViewerTool toolSel = toolPool.findByName("Text.SelTool");
            if (tool != toolSel) {
                toolPool.setActiveTool(toolSel);
            }
        }
    }

    /**
     * 命令处理：自动翻页
     */
    public void onCmd_AutoScroll() {
        if (isSelectionMode())
            return;
        viewer.setBlockMode(true);
        if (viewer.isOpen()) {
            if (viewer.setting.txtSetting.isNormalMode()
                    || viewer.setting.txtSetting.isDragPageMode()) {
                viewer.setFullScreen(true);
                startScroll();
            } else {

                stopScroll();
                viewer.refresh(true, null);
            }
        }
        viewer.setBlockMode(false);
    }

    /**
     * 命令处理：减速
     */
    public void onCmd_SpeedDown() {
        if (viewer.setting.txtSetting.isAutoScrollPixelMode()) {
            viewer.setting.txtSetting.curScrollMode.scrollPixels += (long) -1;
            viewer.setting.txtSetting.settingScrollMode.scrollPixels = viewer.setting.txtSetting.curScrollMode.scrollPixels;
            if (viewer.setting.txtSetting.curScrollMode.scrollPixels > viewer.setting.txtTheme.font.size) {
                viewer.setting.txtSetting.curScrollMode.scrollPixels = viewer.setting.txtTheme.font.size;
                viewer.setting.txtSetting.settingScrollMode.scrollPixels = viewer.setting.txtSetting.curScrollMode.scrollPixels;
            }
            if (viewer.setting.txtSetting.curScrollMode.scrollPixels < 1) {
                viewer.setting.txtSetting.curScrollMode.scrollPixels = 1;
                viewer.setting.txtSetting.settingScrollMode.scrollPixels = 1;
            }
        }
    }

    /**
     * 命令处理：加速
     */
    public void onCmd_SpeedUp() {
        if (viewer.setting.txtSetting.isAutoScrollPixelMode()) {
            viewer.setting.txtSetting.curScrollMode.scrollPixels += (long) 1;
            viewer.setting.txtSetting.settingScrollMode.scrollPixels = viewer.setting.txtSetting.curScrollMode.scrollPixels;
            if (viewer.setting.txtSetting.curScrollMode.scrollPixels > viewer.setting.txtTheme.font.size) {
                viewer.setting.txtSetting.curScrollMode.scrollPixels = viewer.setting.txtTheme.font.size;
                viewer.setting.txtSetting.settingScrollMode.scrollPixels = viewer.setting.txtSetting.curScrollMode.scrollPixels;
            }
            if (viewer.setting.txtSetting.curScrollMode.scrollPixels < 1) {
                viewer.setting.txtSetting.curScrollMode.scrollPixels = 1;
                viewer.setting.txtSetting.settingScrollMode.scrollPixels = 1;
            }
        }
    }

    /**
     * 命令处理：取下一页
     */
    public void onCmd_NextPage() {
        if (isSelectionMode())
            return;

        KJViewer viewer = getViewer();
        if (viewer.setting.txtSetting.isAutoScrollPixelMode() && scrollNextChapterStop == false) {
            onViewerCmd(114);
        } else {
            viewer.aniRefresh(116, null);
        }
    }

    /**
     * 命令处理：取上一页
     */
    public void onCmd_PrevPage() {
        if (isSelectionMode())
            return;

        KJViewer viewer = getViewer();
        if (viewer.setting.txtSetting.isAutoScrollPixelMode()) {
            onViewerCmd(115);
        } else {
            viewer.aniRefresh(117, null);
        }
    }

    @Override
    public boolean isEof() {
        return analyzer.isEof();
    }

    @Override
    public boolean isBof() {
        // True only when the page has lines and starts at text offset 0.
        return isOpen() && !page.isEmpty() && getBookmark().txtPos == 0;
    }

    /**
     * Shared output buffer for hitWord. Only index 0, the hit character index, is used, by
     * hitHyperLink, selectText and hitAnnotation in turn.
     */
    private int[] hitInfo = new int[2];

    /**
     * Finds the character under the point, then asks the links for one that covers that
     * character's text offset.
     */
    @Override
    public HyperLink hitHyperLink(int x, int y) {
        if (isOpen()) {
            HyperLinks hyperLinks = analyzer.getTextFile().getHypterLinks();
            if (hyperLinks != null) {
                hitInfo[0] = 0;
                TextLine line = hitWord(x, y, hitInfo);
                if (line != null)
                    return hyperLinks.intersect(line.textPos[hitInfo[0]]);
            }
        }
        return null;
    }

    /**
     * Empty and network links are rejected. The target is the part of link.url after the file part
     * plus one separator character. For example, an 11-character url whose file part is 7
     * characters long gives a 3-character target starting at index 8. An empty file part, after
     * trimming, means the link points into the current file.
     */
    @Override
    public boolean jumpToLink(HyperLink link) {
        if (!isOpen() || link == null || link.urlIsEmpty()
                || link.isNetworkLink())
            return false;

        // 是否有目标标签
        String url = FileInfo.getFilePathWithoutBookmark(link.url);
        String target = link.url.length() > url.length() + 1 ? link.url
                .substring(url.length() + 1) : null;
        url = url.trim();
        boolean isCurFile = true;
        if (url.length() > 0) {
            // 获取路径，判是否当前文件，非当前文件则打开
            String fullpath = analyzer.getTextFile().getHyperLinkPath(link);
            if (fullpath == null)
                return false;
            // Another file is opened synchronously with type 106, and a failed open returns false.
            // Navigation info is saved before and after the jump only when the link stays in the
            // current file. The result is true even when the target name is not found.
            isCurFile = fullpath.equalsIgnoreCase((String) getFullPath());
            if (!isCurFile && !viewer.openFile(fullpath, null, 106))
                return false;
        }

        // 如果包含目标定位，则定位到目标处
        if (target != null) {
            HyperLinks hyperLinks = analyzer.getTextFile().getHypterLinks();
            if (hyperLinks != null) {
                link = hyperLinks.findByName(target);
                if (link != null) {
                    // 记录导航信息
                    if (isCurFile)
                        viewer.saveCurNavigationInfo(false);
                    // 更改
                    setCurPos(link.range.begin);
                    // 再次记录导航信息
                    if (isCurFile)
                        viewer.saveCurNavigationInfo(true);
                    viewer.refresh(false, null);
                }
            }
        }
        return true;
    }

    // 每个工具都需要的成员/方法
    private Point pt = new Point();
    /**
     * Scratch rectangle that autoScroll passes to the scroll methods as the area to repaint.
     */
    private Rect updateRect = new Rect();
    /**
     * Receives the lines-to-add and lines-to-remove counts from the page's scroll methods, and is
     * reused on every tick.
     */
    private ScrollResult sr = new ScrollResult();

    /**
     * The point is inside a line when y lies between the line's top and top plus the font size.
     * Line tops step by font.getHeight. Inside the hit line, each character spans its width plus
     * wordGap. With start x 10, widths of 20 and a gap of 2, x=40 hits index 1. A point past the
     * last character returns null.
     */
    public final TextLine hitWord(int x, int y, int[] hitPos) {
        if (!isOpen())
            return null;

        page.calcFirstLinePos(pt, page.lines.size(), viewer.setting);
        TextFont font = viewer.setting.txtTheme.font;
        for (int i = 0; i < page.lines.size(); i++) {
            // 遍历行
            if (pt.y <= y && y <= pt.y + font.size) {
                // ***********找到了*************
                int px = pt.x;
                TextLine line = page.lines.get(i);
                // Stores the row number in the line, which hitWord2 does not do.
                line.index = i;
                for (hitPos[0] = 0; hitPos[0] < line.size; hitPos[0]++) {
                    // 遍历字
                    if (px <= x
                            && x <= px + line.charWidth[hitPos[0]]
                            + line.wordGap)
                        return line;
                    px += (int) (line.charWidth[hitPos[0]] + line.wordGap); // 调整位置偏移值
                }
                return null;
            }
            // 在本行/段落
            pt.y += font.getHeight();
        }
        return null;
    }

    /**
     * Matches hitWord, except that a point right of the last character selects that character. An
     * empty hit line still returns null, and line.index is not set.
     */
    public final TextLine hitWord2(int x, int y, int[] hitPos) {
        if (!isOpen())
            return null;

        page.calcFirstLinePos(pt, page.lines.size(), viewer.setting);
        TextFont font = viewer.setting.txtTheme.font;
        for (int i = 0; i < page.lines.size(); i++) {
            // 遍历行
            if (pt.y <= y && y <= pt.y + font.size) {
                // ***********找到了*************
                int px = pt.x;
                TextLine line = page.lines.get(i);
                for (hitPos[0] = 0; hitPos[0] < line.size; hitPos[0]++) {
                    // 遍历字
                    if (px <= x
                            && x <= px + line.charWidth[hitPos[0]]
                            + line.wordGap)
                        return line;
                    px += (int) (line.charWidth[hitPos[0]] + line.wordGap); // 调整位置偏移值
                }
                hitPos[0] = line.size - 1;
                return hitPos[0] < 0 ? null : line;
            }
            // 在本行/段落
            pt.y += font.getHeight();
        }
        return null;
    }

    /**
     * For a character below 0x100 the range grows in both directions until a character at or above
     * 0x100 or a space. For other characters it takes one neighbour on each side. In "ab cd" a hit
     * on 'd' gives indices 3 to 4. The returned range ends one past the last offset.
     */
    @Override
    public TextRange selectText(int x, int y) {
        if (isOpen()) {
            hitInfo[0] = 0;
            TextLine line = hitWord(x, y, hitInfo);
            if (line != null && line.size > 0) {
                int begin = hitInfo[0];
                int end = hitInfo[0];
                if (line.text[begin] < 0x100) {
                    // 只针对非中文调整选取范围
                    for (; begin > 0; begin--) {
                        if (!(line.text[begin - 1] >= 0x100 || TextEncoding
                                .isSpace(line.text[begin - 1])))
                            continue;
                        break;
                    }
                    for (; end < line.size - 1; end++) {
                        if (!(line.text[end + 1] >= 0x100 || TextEncoding
                                .isSpace(line.text[end + 1])))
                            continue;
                        break;
                    }
                } else {
                    begin = begin > 0 ? begin - 1 : 0;
                    end = end + 1 < line.size ? end + 1 : end;
                }

                return new TextRange(line.textPos[begin], line.textPos[end] + 1);
            }
        }
        return null;
    }

    /**
     * Works like hitHyperLink, but checks the hit character's offset against the annotations.
     */
    @Override
    public Annotation hitAnnotation(int x, int y) {
        if (isOpen()) {
            Annotations anns = getAnnotations();
            if (anns != null) {
                hitInfo[0] = 0;
                TextLine line = hitWord(x, y, hitInfo);
                if (line != null)
                    return anns.intersect(line.textPos[hitInfo[0]]);
            }
        }
        return null;
    }

    /**
     * Loads annotations by full path on first use. It returns null when the document is closed,
     * and stays null when there is no DAO.
     */
    @Override
    public Annotations getAnnotations() {
        if (isOpen()) {
            if (annotations == null && viewer.settingDao != null) {
                String fname = (String) getFullPath();
                annotations = viewer.settingDao.loadAnnotations(fname);
            }
            return annotations;
        }
        return null;
    }

    @Override
    public void saveAnnotations() {
        if (annotations != null && viewer.settingDao != null) {
            // The reading position is saved before the annotations are written.
            viewer.saveReadPos(true);
            String fname = (String) getFullPath();
            viewer.settingDao.saveAnnotations(fname, annotations);
        }
    }

    /**
     * Same strict-after rule as the chapter branch of openNextInnerFile, but without the
     * selection-mode check.
     */
    @Override
    public boolean jumpNextChapter() {
        if (!isOpen()) {
            return false;
        }
        BookmarkWithContent curBm = getBookmark();
        List<BookmarkWithContent> chapters = getChapters();
        if (chapters != null && curBm != null) {
            for (BookmarkWithContent bm : chapters) {
                if (bm.txtPos > curBm.txtPos) {
                    getViewer().jumpToBm(bm);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Like the chapter branch of openPrevInnerFile, but a page past the start of the last chapter
     * makes it return false instead of jumping to that chapter.
     */
    @Override
    public boolean jumpPrevChapter() {
        if (!isOpen()) {
            return false;
        }
        BookmarkWithContent rightBm = null;
        BookmarkWithContent curBm = getBookmark();
        List<BookmarkWithContent> chapters = getChapters();
        if (chapters != null && curBm != null) {
            for (BookmarkWithContent bm : chapters) {
                if (bm.txtPos >= curBm.txtPos) {
                    getViewer().jumpToBm(rightBm == null ? bm : rightBm);
                    return true;
                }
                rightBm = bm;
            }
        }
        return false;
    }

    /**
     * Returns null when the document is closed or the reader is at end of file. Otherwise the
     * reader scans for chapter names between the two delimiter characters.
     */
    @Override
    public List<BookmarkWithContent> findAllChapter(char namebeg, char nameend) {
        if (!isOpen() || analyzer.isEof()) {
            return null;
        }
        List<BookmarkWithContent> chapters = analyzer.findAllChapter(namebeg,
                nameend);
        return chapters;
    }

    @Override
    public boolean canBuildChapters() {
        return isOpen() && getITextFile().canBuildChapters();
    }

    /**
     * The reading stream is moved to bm before searching and is not restored afterwards. Negative
     * flags, or a position at end of file, yield NoFound.
     */
    @Override
    public SearchResult search(Bookmark bm, int flags, String text,
                               SearchCallback canccb) {
        if (isOpen()) {
            analyzer.setBookmark(bm);
            if (!analyzer.isEof() && flags >= 0) {
                return analyzer.search(flags, text, canccb);
            }
        }
        return SearchResult.NoFound;
    }

    @Override
    public SearchResult search(Bookmark bookmark, String content,
                               SearchCallback canccb) {
        return this.search(bookmark, 0, content, canccb);
    }

    /**
     * Runs once per auto-scroll tick and returns false when the document is closed, in normal mode
     * or in block mode. After the end-of-file check, every branch refreshes updateRect and returns
     * true, whatever autoScrollImpl returned.
     */
    @Override
    public boolean autoScroll(int delayTime) {
        if (!isOpen() || isNormalMode() || (viewer.isBlockMode())) {
            return false;
        }


        scrollToNextChapter = true;
        ViewerSetting setting = viewer.setting;

		/*
         * Check End of File.
		 */
        if (isEof() && setting.txtSetting.curScrollMode.scrollMode != 5
                && delayTime >= 0 && viewer.setting.txtSetting.isScrollPixelMode()
                ) {
            // Counts ticks at end of file in pixel modes other than 5. Ticks 0 and 1 scroll the
            // last page on by padding it with empty lines. Tick 2 sets the stop flag, sends 116
            // and stops scrolling, so stopScroll keeps scrollToNextChapter and skips adjustPage.
            if (scrollEndIndex == 2) {
                scrollNextChapterStop = true;  // 翻页后结束滚屏
                viewer.onViewerCmd(116);
                stopScroll();
                return true;
            } else {
                endPageScrollNextPixel(updateRect);
                viewer.refresh(true, updateRect);
                scrollEndIndex++;
                return false;
            }
        }
        boolean ret = autoScrollImpl(delayTime, updateRect);
        switch (setting.txtSetting.curScrollMode.scrollMode) {
            case 4:
                viewer.refresh(true, updateRect);
                return true;
            case 1:
                if (ret && !setting.txtTheme.bkg.useImage) {
                    viewer.refresh(true, updateRect);
                    return true;
                }
                break;
            case 5:
                if (ret && !setting.txtTheme.bkg.useImage) {
                    viewer.refresh(true, updateRect);
                    return true;
                }
                break;
        }
        viewer.refresh(true, updateRect);
        return true;

    }

    /**
     * Normal mode is first switched to drag mode. Any running drag task is then replaced by a new
     * one starting at orix. In other scroll modes nothing happens.
     */
    @Override
    public void startDragScroll(float orix) {
        ViewerSetting setting = viewer.setting;
        if (setting.txtSetting.isNormalMode()) {
            setting.txtSetting.setDragPageMode();
        }
        if (setting.txtSetting.isDragPageMode()) {
            stopDragScroll();
            dragScrollTask = new DragScrollTask(this, orix);
            dragScrollTask.start();
        }

    }

    /**
     * Returns whether a drag task existed. An unfinished task is stopped, and the info area is
     * updated after the task is dropped.
     */
    @Override
    public boolean stopDragScroll() {
        if (dragScrollTask != null) {
            if (!dragScrollTask.isOver()) {
                dragScrollTask.stop();
            }
            dragScrollTask = null;
            viewer.updateInfoArea(false, true);
            return true;
        }
        return false;
    }

    private DragScrollTask dragScrollTask = null;

    /**
     * The modes are tested in order: page, line, pixel, drag, and drop as the fallback. The
     * repaint area starts as the whole text area, and drop mode narrows it. delayTime reaches
     * scrollDrag as curPos, where its sign picks the direction.
     */
    protected boolean autoScrollImpl(int delayTime, Rect dirtyArea) {
        if (!analyzer.isOpen())
            return false;
        if (isNormalMode())
            return false;
        if (dirtyArea != null)
            dirtyArea.init(viewer.setting.getTextArea(false));
        if (viewer.setting.txtSetting.isScrollPageMode())
            return nextPage();
        if (viewer.setting.txtSetting.isScrollLineMode())
            return scrollNextLine();
        if (viewer.setting.txtSetting.isScrollPixelMode()) {
            return scrollNextPixel(dirtyArea);
        }
        if (viewer.setting.txtSetting.isDragPageMode())
            return scrollDrag(delayTime, dirtyArea);
        return scrollNextDrop(dirtyArea);
    }

    protected boolean scrollNextLine() {
        boolean ret = false;
        if (!analyzer.isEof()) {
            // Scrolling moves the page start off the boundaries stored in the history, so prevPage
            // would otherwise restore stale starts.
            hisPages.clear(); // 清除翻页历史
            ret = analyzer.readScrollNextLine(this, page, true, viewer.setting); // 只能取整行
            viewer.updateInfoArea(false, true);
        }
        return ret;
    }

    /**
     * Removes at most one top line per tick when the page reports lines to remove. A new line is
     * read only while the page holds no more than maxLineCount+1 lines, leaving one spare line
     * below the visible area. It returns false only at end of file.
     */
    public boolean scrollNextPixel(Rect dirtyArea) {
        boolean ret = false;
        if (!analyzer.isEof()) {
            hisPages.clear(); // 清除翻页历史

            page.scrollPixel(sr, viewer.setting);
            if (sr.removeLinesCount > 0) {
                page.removeFirstLine();
            }

            if (sr.addLinesCount > 0 && page.lines.size() <= page.maxLineCount + 1) {
                analyzer.readScrollNextLine(this, page, false, viewer.setting);
            }

            if (dirtyArea != null) {
                dirtyArea.init(viewer.setting.getTextArea(false));
            }
            viewer.updateInfoArea(false, true);
            ret = true;
        }
        return ret;
    }

    /**
     * The end-of-file counterpart of scrollNextPixel. An empty line is added on each tick, so the
     * final text keeps moving up after the reader has nothing left.
     */
    public boolean endPageScrollNextPixel(Rect dirtyArea) {
        boolean ret = false;
        if (analyzer.isEof()) {
            hisPages.clear(); // 清除翻页历史
            page.scrollPixel(sr, viewer.setting);
            if (sr.removeLinesCount > 0) {
                page.removeFirstLine();
            }
            page.addEmptyLine(true);
            if (sr.addLinesCount > 0 && page.lines.size() <= page.maxLineCount + 1) {
                analyzer.readScrollNextLine(this, page, false, viewer.setting);
            }
            if (dirtyArea != null) {
                dirtyArea.init(viewer.setting.getTextArea(false));
            }
            viewer.updateInfoArea(false, true);
            ret = true;
        }
        return ret;
    }

    /**
     * Unlike pixel mode, reading stops at maxLineCount lines. The repaint area is a single line
     * band at the current row offset, rounded down to whole lines and extended up by the pixel
     * step.
     */
    protected boolean scrollNextDrop(Rect dirtyArea) {
        boolean ret = false;
        if (!analyzer.isEof()) {
            hisPages.clear(); // 清除翻页历史
            page.scrollDrop(sr, viewer.setting);
            if (sr.removeLinesCount > 0) {
                page.removeFirstLine();
            }
            if (sr.addLinesCount > 0 && page.lines.size() <= page.maxLineCount) {
                ret = analyzer.readScrollNextLine(this, page, false,
                        viewer.setting);
            } else
                ret = true;

            if (dirtyArea != null) {
                page.calcFirstLinePos(pt, viewer.setting);
                TextFont font = viewer.setting.txtTheme.font;
                Rect workArea = viewer.setting.getTextArea(false);
                // Example: with pt.y 40, curRowOffset 70 and line height 30, 70/30*30 is 60. That
                // gives top 100 and bottom 130, clamped to the work area, and with a step of 2 the
                // top becomes 98.
                dirtyArea.top = pt.y
                        + viewer.setting.txtSetting.curRowOffset / font.getHeight() * font.getHeight();
                dirtyArea.bottom = dirtyArea.top + font.getHeight();
                if (dirtyArea.bottom > workArea.bottom)
                    dirtyArea.bottom = workArea.bottom;
                dirtyArea.top -= viewer.setting.txtSetting.settingScrollMode.scrollPixels;
            }
            viewer.updateInfoArea(false, true);
        }
        return ret;
    }

    /**
     * curPos >= 0 scrolls forward; a negative value scrolls backward, and its magnitude is
     * compared with curRowOffset. It returns false at either end of the text when the page fits on
     * one screen. Backward scrolling takes earlier lines from scrollCache and refills the cache
     * from the reader when it runs short.
     */
    protected boolean scrollDrag(int curPos, Rect dirtyArea) {
        // 清除翻页历史
        hisPages.clear();

        // 如果文首文尾并且在一页内跳出
        if (curPos >= 0) {
            if (analyzer.isEof() && page.lines.size() <= page.maxLineCount) {
                viewer.setting.txtSetting.curRowOffset = 0;
                return false;
            }
        } else {
            if (page.isFirstPage() && page.lines.size() <= page.maxLineCount
                    && viewer.setting.txtSetting.curRowOffset <= -curPos) {
                viewer.setting.txtSetting.curRowOffset = 0;
                addTitle();
                return false;
            }
        }

        // 前向滚屏，删掉行后判断
        page.scrollNormalDrag(curPos, sr, viewer.setting);
        if (curPos >= 0) {
            // 跳过移走的行
            for (int i = 0; i < sr.removeLinesCount; i++) {
                if (page.lines.size() > 0) {
                    page.removeFirstLine();
                }
            }
            // 跳过添加的行
            for (int i = 0; i < sr.addLinesCount; i++) {
                if (page.isScrollFull() == false) {
                    if (analyzer.readScrollNextLine(this, page, false,
                            viewer.setting)) {
                        continue;
                    }
                }
                break;
            }
        } else {
            // The stream position is kept so it can be restored after readPrevPage moves the
            // stream.
            Bookmark bm = analyzer.getStreamCurPos();
            Bookmark textpos = page.getBookmark();
            // The cache is valid only if it was stored against the current page start; any other
            // page start discards it.
            if (textpos == null || scrollCache.nextLinePos != textpos.txtPos) {
                scrollCache.clear();
            }
            // 判缓存是否需填充
            boolean ret = true;
            // Reads the page ending before the earliest cached line, or before the page start when
            // the cache is empty, and prepends all its lines to the cache.
            if (scrollCache.lines.size() < sr.addLinesCount) {
                // 设置分析器到前位置
                if (!scrollCache.isEmpty())
                    textpos = scrollCache.lines.get(0).bookmark;
                analyzer.setBookmark(textpos);
                // 重新读取前向页面
                TextPage newPage = new TextPage();
                newPage.copySetting(page);
                ret = analyzer.readPrevPage(this, newPage, viewer.setting);
                if (textpos != null) {
                    scrollCache.store(newPage, textpos.txtPos);
                }
            }
            // 填充前向行
            if (scrollCache.lines.size() < sr.addLinesCount)
                sr.addLinesCount = scrollCache.lines.size();

            if (!ret) {
                /*
                 * 前面已无内容：没有可添加的行时结束滚动，
                 * 否则移走的行数不超过添加的行数
                 */
                if (sr.addLinesCount == 0) {
                    viewer.setting.txtSetting.curRowOffset = 0;
                    analyzer.setBookmark(bm);
                    addTitle();
                    return false;
                } else {
                    // When the reader has run out, the page must not shrink. If 1 line can be
                    // added but 3 would be removed, only 1 is removed.
                    if (sr.addLinesCount < sr.removeLinesCount) {
                        sr.removeLinesCount = sr.addLinesCount;
                    }
                }
            }
            // 跳过移走的行
            for (int i = 0; i < sr.removeLinesCount; i++) {
                if (page.lines.size() > 0) {
                    // Removing from the bottom tracks the start of the last line removed, so the
                    // stream resumes reading there once the cached lines are placed on top.
                    bm = page.getLastLineBookmark();
                    page.removeLastLine();
                }
            }
            // 填充缓存
            scrollCache.fill(page, sr.addLinesCount);
            analyzer.setBookmark(bm);
        }
        if (dirtyArea != null) {
            dirtyArea.init(viewer.setting.getTextArea(false));
        }
        return true;
    }

    /**
     * Only KOT files with a non-empty chapter title and format name are handled. Title lines are
     * wrapped at the font width, and titleLineEnd is set to emptyLineEnd plus their count. Any
     * exception is caught and ignored, leaving the page as it stands at that moment.
     */
    private void addTitle() {
        try {
            // 自动滚屏到达章节时做的更新
            Rect textArea = viewer.setting.getTextArea(false);
            String chapterTitle = analyzer.getChapterTitle(this);
            String formatName = (String) getFormatName();
            if (StringUtil.isEmpty(chapterTitle) || StringUtil.isEmpty(formatName) || !formatName.equalsIgnoreCase("KOT"))
                return;
            int titleSize = viewer.setting.txtTheme.font.getWidth();
            ArrayList<String> titleLineArray = analyzer.getTitleLineArrayNew(chapterTitle, textArea, titleSize, viewer.setting, this);
            page.titleLineEnd = page.emptyLineEnd + titleLineArray.size();
            // 处理第一行
            if (!page.lines.isEmpty())
                dealFirstLine(titleLineArray);
        } catch (Exception e) {
        }
    }

    /**
     * 处理第一页文本，将空行和新的标题行合并到原有line列表之前
     */
    private void dealFirstLine(ArrayList<String> titleLineArray) {
        List<TextLine> lines = new ArrayList<TextLine>();
        // 如果第一页没有标题，直接返回
        if (page.titleLineEnd == -1 || page.lines.isEmpty()) return;
        if (page.lines.get(page.emptyLineEnd).isTitleLine) return;
        // 处理标题行
        int titleIndex = page.titleLineEnd;
        // 处理空行
        // 1.设置不保留原有的空行
        if (page.titleLineEnd != titleIndex || viewer.setting.txtTypeset.zipBlankCount == 1) {
        }
        // 2.设置保留所有空行 || 3.设置只保留顶端/底端部分空行
        else {
            for (int i = 0; i < page.emptyLineEnd; i++) {
                lines.add(i, TextLinePool.alloc());
            }
        }
        // With emptyLineEnd 2 and 3 title strings, titleLineEnd is 5. Title lines then occupy
        // indices 2 to 4, and the page's original lines follow from index 5.
        for (int i = page.emptyLineEnd; i < page.titleLineEnd; i++) {
            TextLine firstLine = new TextLine();
            firstLine.isTitleLine = true;
            analyzer.readTitleLine(this, page.maxLineWidth, firstLine, viewer.setting, titleLineArray.get(i - page.emptyLineEnd));
            firstLine.whichTitleLine = i;
            lines.add(i, firstLine);
        }
        // 合并页面原有内容
        lines.addAll(page.titleLineEnd, page.lines);
        page.lines.clear();
        page.lines.addAll(lines);
    }

    /**
     * Holds lines that come before the current page, in text order. nextLinePos is the offset of
     * the line that follows the last cached line, and it is -1 when the cache is empty.
     */
    final class PrevScrollCache {
        public List<TextLine> lines = new ArrayList<TextLine>();
        public long nextLinePos = -1;

        public boolean isEmpty() {
            return lines.isEmpty();
        }

        /**
         * Returns each line to TextLinePool, not just dropping the references.
         */
        public void clear() {
            while (!lines.isEmpty()) {
                TextLine line = lines.remove(0);
                TextLinePool.free(line);
            }
            nextLinePos = -1;
        }

        /**
         * Moves every line of srcPage to the front of the cache, keeping their order, and leaves
         * srcPage empty. With srcPage [A,B,C] and cache [D], C, then B, then A are each inserted
         * at index 0, giving [A,B,C,D].
         */
        public void store(TextPage srcPage, long linePos) {
            nextLinePos = linePos;
            int count = srcPage.lines.size();
            for (int i = 0; !srcPage.lines.isEmpty(); i++) {
                TextLine line = srcPage.lines.remove(count - i - 1);
                lines.add(0, line);
            }
        }

        /**
         * Moves lines from the cache tail, the line nearest the page, onto the top of the page. It
         * stops when the count is reached, the cache is empty or the page is full. With cache
         * [A,B,C,D] and count 2, the page gains [C,D] on top, and nextLinePos becomes C's offset.
         */
        public int fill(TextPage page, int count) {
            int i = 0;

            for (i = 0; i < count && !lines.isEmpty() && !page.isScrollFull(); i++) {
                TextLine line = lines.remove(lines.size() - 1);
                page.lines.add(0, line);
            }

            if (isEmpty())
                nextLinePos = -1;
            else
                nextLinePos = page.getBookmark().txtPos;

            return i;
        }
    }

    private PrevScrollCache scrollCache = new PrevScrollCache();
    /**
     * End-of-file tick counter for autoScroll; startScroll resets it to 0.
     */
    private int scrollEndIndex = 0;

    @Override
    public IKJTextFile getITextFile() {
        // Returns null after close, because the reader reference is released then.
        return analyzer == null ? null : analyzer.getTextFile();
    }

    public TextRange getSelection() {
        return txtSelection;
    }

    /**
     * Ignored while the document is closed.
     */
    @Override
    public void setSelection(TextRange selection) {
        if (isOpen()) {
            txtSelection = selection;
        }
    }

    /**
     * The rectangle runs from the top-left of the first selected character to the bottom-right of
     * the last. range is reused to hold that left and top. It returns null when the start cannot
     * be located, and a negative end index is treated as 0.
     */
    public final Rect getSelectionBound(TextRange selection) {
        Rect ret = null;
        int[] range = getSelectionRange(selection);
        if (range != null) {
            ret = page.getLocation(range[0], range[1], viewer.setting);
            if (ret == null)
                return null;
            range[0] = ret.left;
            range[1] = ret.top;
            ret = page
                    .getLocation(range[2], range[3] > 0 ? range[3] : 0,
                            viewer.setting);
            ret = new Rect(range[0], range[1], ret.right, ret.bottom);
        }
        return ret;
    }

    /**
     * The selection is first clamped to the page's span. With a page covering 1000 to 1800 and a
     * selection of 900 to 1200, it becomes 1000 to 1200. It returns {startLine, startIndex,
     * endLine, endIndex}, with an inclusive end.
     */
    private final int[] getSelectionRange(TextRange selection) {
        if (!isOpen() || selection == null)
            return null;
        int[] ret = null;
        Bookmark startBm = page.getBookmark();
        Bookmark endBm = page.getLastWordBookmark();
        if (startBm == null || endBm == null)
            return null;
        long spos = startBm.txtPos > selection.begin ? startBm.txtPos
                : selection.begin;
        spos = spos > endBm.txtPos ? endBm.txtPos : spos;
        long epos = endBm.txtPos + 1 < selection.end ? endBm.txtPos + 1
                : selection.end;
        epos = epos < startBm.txtPos ? startBm.txtPos : epos;
        int sline = 0;
        boolean bfound = false;
        int i = 0;
        int sidx = 0;
        int eline = 0;
        int eidx = 0;

        // On a first page whose title lines follow blank lines, blank and title lines are skipped.
        // Because && binds tighter than ||, the last part reads (past the blanks AND not a title
        // line).
        for (TextLine line : page.lines) {
            // 第一页跳过空行和标题行
            if (!page.isFirstPage() || page.titleLineEnd <= page.emptyLineEnd || sline > page.emptyLineEnd && !line.isTitleLine) {
                sidx = 0;
                for (; sidx < line.size; sidx++) {
                    if (line.textPos[sidx] >= spos) {
                        bfound = true;
                        break;
                    }
                }
                if (bfound)
                    break;
            }
            sline++;
        }

        bfound = false;
        for (TextLine line : page.lines) {
            if (!page.isFirstPage() || page.titleLineEnd <= page.emptyLineEnd || eline > page.emptyLineEnd && !line.isTitleLine) {
                eidx = 0;
                while (eidx < line.size) {
                    if (line.textPos[eidx] >= epos) {
                        // Stepping back one index makes the end inclusive. At index 0 it stays 0
                        // and is corrected by the pass below.
                        if (eidx > 0)
                            eidx--;
                        bfound = true;
                        break;
                    }
                    eidx++;
                }
                if (bfound)
                    break;
            }
            eline++;
        }

        // When no character reaches epos, the end falls on the last character of the last line.
        if (!bfound) {
            eline = page.lines.size() - 1;
            eidx = page.getLine(eline).size;
            if (eidx > 0)
                eidx--;
        }
        ret = new int[]{sline, sidx, eline, eidx};

        if (ret[1] == 0) {
            // 起点跳过行首空白
            for (int n = ret[0]; n < page.lines.size(); n++) {
                TextLine line = page.getLine(n);
                boolean found = false;
                for (i = 0; i < line.size; i++) {
                    if (!(TextEncoding.isChineseSpace(line.text[i]) || TextEncoding
                            .isSpace(line.text[i]))) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    ret[0] = n;
                    ret[1] = i;
                    break;
                }
            }
        }

        // An end at index 0 is moved to the last character of the nearest earlier line that is not
        // empty.
        if (ret[3] == 0 && bfound) {
            for (int n = ret[2] - 1; n >= 0; n--) {
                TextLine line = page.getLine(n);
                if (!line.isEmpty()) {
                    ret[2] = n;
                    ret[3] = line.size - 1;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Concatenates the characters in the inclusive range, line by line, with nothing inserted
     * between lines.
     */
    public final String getSelectText() {
        int[] range = getSelectionRange(txtSelection);
        if (range == null)
            return null;
        StringBuilder sb = new StringBuilder();
        for (int n = range[0]; n <= range[2]; n++) {
            TextLine line = page.lines.get(n);
            int _start = (n == range[0]) ? range[1] : 0;
            int _end = (n == range[2]) ? range[3] + 1 : line.size;
            if (_end >= _start)
                sb.append(line.text, _start, _end - _start);
        }
        return sb.toString();
    }

    /**
     * Compares the active tool's name ignoring case, and returns false after close.
     */
    public final boolean isSelectionMode() {
        KJViewerToolPool pool = getToolPool();
        if (pool == null)
            return false;
        IKJViewerTool tool = pool.getActiveTool();
        return tool != null && "Text.SelTool".equalsIgnoreCase((String) tool.getName());
    }

    /**
     * 返回文件的页数
     *
     * @return
     */
    public final long calcPageCount() {
        if (!isOpen())
            return -1;
        long lineWords = page.maxLineWidth / viewer.setting.txtTheme.font.size;
        long pageWords = page.maxLineCount * lineWords;
        return getITextFile().getTextLength() / pageWords / 2;
    }

    /**
     * Refuses while a file is already open. The reader opens at the bookmark's offset, or at 0
     * when the bookmark is null, and layout is calculated before the first page is read. A file of
     * length below 1 counts as success even though the page is empty.
     */
    public boolean open(IKJTextFile file, Bookmark bookmark) {
        // 如果是打开状态，忽略参数并返回
        if (isOpen())
            return false;

        boolean ret = false;
        if (file != null && file.isOpen()) {
            TextStream stream = new TextStream();
            if (stream.open(file)) {
                long txtPos = bookmark == null ? 0 : bookmark.txtPos;
                if (analyzer.open(stream, txtPos)) {
                    page.calcLayout(viewer.setting);
                    nextPage();
                    ret = file.getLength() < 1 ? true : !page.isEmpty();
                }
            }
        }
        return ret;
    }

    /**
     * For a composite path, the container path's extension picks the file type, but file.open
     * receives the full composite path. The viewer creates document type 1, the value getDocType
     * returns. The file is closed when it fails to open or the document fails to open it.
     */
    public static ITextDocument openTextDocument(KJViewer viewer,
                                                 String fileFullPath, Bookmark bookmark) {
        IKJTextFile file = null;
        String path = fileFullPath;
        // 打开ITextFile，如失败则关闭，返回空指针
        if (KJFileUrl.isCompositePath(fileFullPath)) {
            KJFileUrl url = KJFileUrl.parse(fileFullPath);
            if (url == null) {
                return null;
            }
            path = url.filePath;
        }

        file = KJFileFactory.createKJTextFile(FileInfo
                .getFileExeName(path));

        // 创建Document，如失败则关闭ITextFile，返回空指针
        ITextDocument ret = null;
        if (file != null && file.open(fileFullPath)) {
            TextDocument doc = (TextDocument) viewer
                    .createDocument(1);
            if (doc.open(file, bookmark)) {
                // 设置为正常模式，退出自动滚屏
                viewer.setting.setNormalMode();

                ret = doc;
            }
        }

        if (ret == null && file != null) {
            file.close();
        }
        return ret;
    }

    /**
     * Unlike open, an empty first page counts as failure here. The file is closed on every failed
     * path, and normal mode is set only after success.
     */
    public boolean openFile(String fullpath, Bookmark bookmark, String formatName) {
        IKJTextFile file = KJFileFactory.createKJTextFile(formatName);
        boolean ret = false;
        if (file != null) {
            if (file.open(fullpath)) {
                TextStream stream = new TextStream();
                if (stream.open(file)) {
                    long txtPos = bookmark == null ? 0 : bookmark.txtPos;
                    if (analyzer.open(stream, txtPos)) {
                        page.calcLayout(viewer.setting);
                        nextPage();
                        ret = !page.isEmpty();

                        // 设置为正常模式，退出自动滚屏
                        viewer.setting.setNormalMode();
                    }
                }
                if (!ret)
                    file.close();
            } else {
                file.close();
            }
        }
        return ret;
    }

    /**
     * Keeps the page's start offset, recalculates layout, and rereads from the same start. The
     * history is cleared because the stored page starts belong to the old layout. Drop and drag
     * modes also reset the row offset, and a refresh follows even when there was no page start.
     */
    @Override
    public void onChangeWorkAreaSize(KJViewerEventArgs args) {
        if (!isOpen()) {
            return;
        }
        // 记录当前的位置，重新调整页面布局后重新定位
        Bookmark bm = page.getBookmark();
        page.calcLayout(viewer.setting);

        // 清除历史
        hisPages.clear();
        // 重新分页
        if (bm != null) {
            // 读取最新page
            analyzer.setBookmark(bm);
            page.clear();
            nextPage();

            if (viewer.setting.txtSetting.isScrollDropMode() || viewer.setting.txtSetting.isDragPageMode()) {
                viewer.setting.txtSetting.curRowOffset = 0;
            }
        }
        LogUtils.i("test", "TextDocument onChangeWorkAreaSize()  工作区大小发生变化，准备调用Viewer.refresh()");
        getViewer().refresh(false, null);
    }

    @Override
    public void onChangeTheme(KJViewerEventArgs args) {
        // 发生变化，需要进行重新分页，调用OnChangeWorkAreaSize函数进行处理
        onChangeWorkAreaSize(null);
    }

    @Override
    public void onChangeRotateMode(KJViewerEventArgs args) {
        // 旋转模式与背景模式一样，发生变化时，要重新分页
        onChangeWorkAreaSize(null);
    }

    @Override
    public void onChangeInfo(KJViewerEventArgs args) {
        // 是否有底部内容，如无内容则无须刷新
        if (viewer.setting.infoAreaIsVisible()) {
            // 清空字符串，以更新数据
            infoStr = null;

            // 计算出区域，刷新
            Rect rc = viewer.setting.getTextArea(true);
            // The repaint band covers only the strip above the bottom. For example, bottom 1200
            // with a gap of 10 and an info height of 40 gives top 1150.
            rc.top = rc.bottom - viewer.setting.workArea.pageVGap1
                    - viewer.setting.infoArea.height();
            LogUtils.i("test", "TextDocument 电量、进度、时间发生变化 准备触发viewer.refresh（）");
            viewer.refresh(false, rc);
        }
    }

    @Override
    public int getDocType() {
        // Matches the type passed to viewer.createDocument in openTextDocument, and is used when
        // asking KJFileFactory for neighbouring files.
        return 1;
    }

    /**
     * Key events are reported as not handled.
     */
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
