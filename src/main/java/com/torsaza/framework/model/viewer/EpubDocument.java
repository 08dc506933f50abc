/*
 * Wraps an FBReader engine (FBReaderApp) so the viewer can drive an EPUB book through its common
 * document interface. The constructor takes the engine from the Android render view, registers
 * this object as a viewer listener, and pushes the viewer's theme into the engine's style options.
 * Viewer events such as battery, theme and margin changes are copied into engine options, and the
 * book text view is then shown again. Reading positions are packed into one long as paragraph
 * times ten billion plus element times one million plus character. The table of contents is
 * flattened into a list for chapter stepping. Most methods dereference the engine without checking
 * it, so they must be called between construction and close().
 */
package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.ZLTreeFileInfo;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerHtmlDefaultTool;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerDragTool;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerEpubSelTool;
import com.torsaza.framework.hd.os.android.ui.main.AndroidEpubView;
import com.torsaza.framework.os.android.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.android.fbreader.ProcessHyperlinkAction;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBAction;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.FBView;
import org.geometerplus.zlibrary.core.filesystem.ZLPhysicalFile;
import org.geometerplus.zlibrary.core.options.ZLBooleanOption;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;
import org.geometerplus.zlibrary.core.util.ZLColor;
import org.geometerplus.zlibrary.core.view.ZLView;
import org.geometerplus.zlibrary.text.view.ZLTextFixedPosition;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;

public class EpubDocument                extends KJViewerEventListenerBase
                                         implements IDocument {
    /**
     * Stored as the Android subtype because the constructor casts it; event wiring, settings and
     * the bookmark DAO are all reached through it.
     */
    protected AndroidKJViewer            viewer;
    /**
     * The render view that owns the engine; it is set to null by close(), and draw() skips
     * rendering once that has happened.
     */
    protected AndroidEpubView            docRender;

    /**
     * Shared with docRender rather than created here; isOpen() reports true exactly while this is
     * non-null.
     */
    protected FBReaderApp                epubReader;

    /**
     * Lazy cache of the saved bookmarks; getBookmarks() fills it and saveBookmarks() writes it
     * back and clears it.
     */
    protected List<BookmarkWithContent>  bookmarks;
    private KJViewerContextInfo          contextInfo;
    protected KJViewerToolPool           toolPool = new KJViewerToolPool(this);
    /**
     * Created last in the constructor, after init() has already registered the selection actions
     * that use it.
     */
    private AndroidKJViewerEpubSelTool   selPanel;

    /**
     * Path passed to open(); it is read again by the loader thread and returned as both the full
     * path and the real path.
     */
    protected String                     epubFile;

    /**
     * Both arguments are cast to Android types, so passing any other implementation throws
     * ClassCastException at once.
     */
    public EpubDocument(KJViewer viewer, IDocumentRender docRender){
        this.viewer = (AndroidKJViewer) viewer;
        this.docRender = (AndroidEpubView) docRender;
        // The engine comes from the render view, so this document and the view always work on the
        // same FBReaderApp.
        this.epubReader = this.docRender.epubReader;

        IKJViewerTool[] tools = new IKJViewerTool[] {
                                         new KJViewerHtmlDefaultTool(),
                                         new AndroidKJViewerDragTool(),                                   
                                        };
        this.toolPool.init(tools, 0);

        // Registering here means this object receives the viewer's battery, theme and work-area
        // events until close() removes it.
        this.viewer.addListener(this);

        // change theme
        this.viewer.changeViewBkg(this.docRender, true);
        // init() runs after the background change and sets it again with false once the theme
        // options are applied.
        this.init();

        // sel panel
        this.selPanel = new AndroidKJViewerEpubSelTool(this);
    }

    /**
     * Registers the viewer's own action ids with the engine, copies the battery level, then
     * applies line spacing, bold and text colour from the text theme before showing the book view.
     */
    private void init(){
        FBReaderApp reader = this.epubReader;
        reader.addAction("menu", new ShowMenuAction(reader));
        reader.addAction("selectionShowPanel", new SelectionShowPanelAction(reader));
        reader.addAction("selectionHidePanel", new SelectionHidePanelAction(reader));
        reader.addAction("processHyperlink", new ProcessHyperlinkAction(reader));

        // The initial battery level is sent once here; later changes arrive through
        // onChangeBatteryInfo.
        byte oldBatteryLifePercent = this.viewer.setting.infoArea.getBatteryLifePercent();
        reader.setBatteryLevel(oldBatteryLifePercent);

        // change theme
        int curFontSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        // Converts the theme's row gap into a line-space value relative to the current font size.
        // Example: rowGap 4 and font size 20 give 400/20 = 20, plus 100 is 120, divided by 10 is
        // 12.
        int curRowGap = (int)(((float)(this.viewer.setting.txtTheme.font.rowGap*100)/curFontSize+100.0f)/10.0f);

        ZLIntegerRangeOption lineSpaceOption = ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
        int oldLineSpace = lineSpaceOption.getValue();
        ZLBooleanOption boldOption = ZLTextStyleCollection.Instance().getBaseStyle().BoldOption;
        boolean oldBold = boldOption.getValue();
        // Bold is written on every call, but it is compared against the value read just before, so
        // the cache clear below runs only on a real change.
        boldOption.setValue(this.viewer.setting.txtTheme.font.isBold);
        // Clearing text caches forces the engine to lay out pages again. That work is skipped when
        // neither spacing nor bold changed, while colour and background below are applied every
        // time.
        if (curRowGap != oldLineSpace || oldBold != this.viewer.setting.txtTheme.font.isBold){
            lineSpaceOption.setValue(curRowGap);
            reader.clearTextCaches();
            reader.getViewWidget().repaint();
        }
        reader.getColorProfile().RegularTextOption.setValue(
                new ZLColor(this.viewer.setting.txtTheme.font.color));
        this.viewer.changeViewBkg(this.docRender, false);

        reader.showBookTextView();
    }

    public KJViewerContextInfo getContextInfo()             { return this.contextInfo; }

    public void setContextInfo(KJViewerContextInfo context) { this.contextInfo = context; }

    // IKJViewerEvent

    // change battery info
    public void onChangeBatteryInfo(KJViewerEventArgs args){
        // Forwards the viewer's battery reading to the engine, then holds the wake lock only while
        // the level is strictly above the engine's turn-screen-off threshold. Example: threshold
        // 50 and level 51 keep it, level 50 releases it.
        byte curBatteryLifePercent = this.viewer.setting.infoArea.getBatteryLifePercent();
        this.epubReader.setBatteryLevel(curBatteryLifePercent);

        int turnOffLevel = ((ZLAndroidLibrary) ZLAndroidLibrary.Instance()).BatteryLevelToTurnScreenOffOption.getValue();
        this.epubReader.switchWakeLock(turnOffLevel < curBatteryLifePercent);
    }

    @Override
    public void onChangeTheme(KJViewerEventArgs args){
        // Quick-adjustment events only handle font size (type 2); any other type of quick
        // adjustment returns without a change. Null or plain arguments fall through to the full
        // theme refresh.
        if (args != null && args instanceof KJViewerQuickAdjustmentEventArgs){
            // type 2: font size adjustment
            if (((KJViewerQuickAdjustmentEventArgs)args).type != 2){
                return;
            }
            int curFontSize = this.viewer.setting.txtTheme.font.size;
            // The font size comes from the viewer setting, while the full-theme path below reads
            // the size back from the engine.
            ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.setValue(curFontSize);

            // Text caches are cleared before the repaint so that pages are measured again with the
            // new size.
            this.epubReader.clearTextCaches();
            this.epubReader.getViewWidget().repaint();
            return;
        }
        // change theme
        int curFontSize = ZLTextStyleCollection.Instance().getBaseStyle().FontSizeOption.getValue();
        // Same conversion as in init(); both must stay in step or a theme event would give a
        // different spacing than opening the book does.
        int curRowGap = (int)(((float)(this.viewer.setting.txtTheme.font.rowGap*100)/curFontSize+100.0f)/10.0f);

        ZLIntegerRangeOption lineSpaceOption = ZLTextStyleCollection.Instance().getBaseStyle().LineSpaceOption;
        int oldLineSpace = lineSpaceOption.getValue();
        ZLBooleanOption boldOption = ZLTextStyleCollection.Instance().getBaseStyle().BoldOption;
        boolean oldBold = boldOption.getValue();
        boldOption.setValue(this.viewer.setting.txtTheme.font.isBold);
        if (curRowGap != oldLineSpace || oldBold != this.viewer.setting.txtTheme.font.isBold){
            lineSpaceOption.setValue(curRowGap);
            this.epubReader.clearTextCaches();
            this.epubReader.getViewWidget().repaint();
        }
        this.epubReader.getColorProfile().RegularTextOption.setValue(
                new ZLColor(this.viewer.setting.txtTheme.font.color));
        this.viewer.changeViewBkg(this.docRender, false);

        this.epubReader.showBookTextView();
    }

    @Override
    public void onChangeWorkAreaSize(KJViewerEventArgs args){
        // Maps the work-area gaps onto the engine margins: horizontal gap 0 to left, 1 to right,
        // vertical gap 0 to top, 1 to bottom.
        this.epubReader.LeftMarginOption.setValue(this.viewer.setting.workArea.pageHGap0);
        this.epubReader.RightMarginOption.setValue(this.viewer.setting.workArea.pageHGap1);
        this.epubReader.TopMarginOption.setValue(this.viewer.setting.workArea.pageVGap0);
        this.epubReader.BottomMarginOption.setValue(this.viewer.setting.workArea.pageVGap1);
        this.epubReader.showBookTextView();
    }


    @Override
    public float getPercent(){
        // Progress is measured in pages, not characters: page Current divided by page Total. If
        // Total is zero, the float division gives NaN or infinity rather than throwing.
        ZLTextView.PagePosition pp = this.epubReader.getTextView().pagePosition();
        return (float)pp.Current/(float)pp.Total;
    }

    @Override
    public boolean setPercent(float per){
        // Scales the fraction by the total page count and truncates. Example: 0.5 with 200 pages
        // goes to page 100. The result is always true.
        int curPg = (int)(per*this.epubReader.getTextView().pagePosition().Total);
        this.epubReader.getTextView().gotoPage(curPg);
        this.epubReader.showBookTextView();
        return true;
    }

    @Override
    public long getCurPos(){
        ZLTextWordCursor cursor = this.epubReader.getTextView().getStartCursor();
        // Packs the start cursor of the first visible text into a single long. Example: paragraph
        // 12, element 3, character 7 gives 120003000007. The same scheme is used by open() and
        // getBookmark().
        return cursor.getParagraphIndex()*10000000000L + cursor.getElementIndex()*1000000L + cursor.getCharIndex();
    }

    @Override
    public boolean setCurPos(long pos){
        // Reverses getCurPos(): 120003000007 divided by ten billion gives paragraph 12, the
        // remainder 3000007 divided by one million gives element 3, and what is left, 7, is the
        // character index.
        int paragraphIndex = (int)( pos / 10000000000L);
        pos %= 10000000000L;
        int elementIndex = (int)(pos / 1000000);
        pos %= 1000000L;
        int charIndex = (int)pos;
        this.epubReader.BookTextView.gotoPosition(paragraphIndex, elementIndex, charIndex);
        this.epubReader.showBookTextView();
        return true;
    }

    public long getContentLength(){
        // The length is reported as the number of pages, matching the unit used by getPercent()
        // and setPercent().
        return this.epubReader.getTextView().pagePosition().Total;
    }

    public String getSelectText(){
        // Returns null instead of throwing when there is no engine or text view, for example after
        // close().
        if (this.epubReader != null && this.epubReader.getTextView() != null){
            return this.epubReader.getTextView().getSelectedText();
        }
        return null;
    }

    public void clearSelection(){
        this.epubReader.getTextView().clearSelection();
    }

    public int getSelectStartY(){
        return this.epubReader.getTextView().getSelectionStartY();
    }

    public int getSelectEndY(){
        return this.epubReader.getTextView().getSelectionEndY();
    }

    /**
     * Builds a selection by simulating a finger gesture on the text view. It long-presses at the
     * left margin halfway down the view, drags to the width minus the right margin at the same
     * height, and releases there.
     */
    public void onCmd_SelMode(){
        FBView fbview = this.epubReader.getTextView();
        if (fbview == null){
            return;
        }
        final int startY, endY;
        int startX;
        startY = endY = fbview.getContextHeight() / 2;
        startX = fbview.getLeftMargin();
        int endX = fbview.getContextWidth() - fbview.getRightMargin();
        fbview.onFingerLongPress(startX, startY);
        fbview.onFingerMoveAfterLongPress(endX, endY);
        fbview.onFingerReleaseAfterLongPress(endX, endY);
    }

    /**
     * Returns false only for an empty name. Otherwise the book is parsed and opened on a new
     * thread, and true is returned as soon as that thread starts, before loading has finished.
     */
    public boolean open(String fileName, Bookmark bookmark){
        if (StringUtil.isEmpty(fileName)){
            return false;
        }
        this.epubFile = fileName;

        Thread th = new Thread(){
            public void run(){
                // The path is read from the field rather than from the parameter, so the file used
                // is whatever epubFile holds when the thread runs.
                ZLPhysicalFile bookFile = new ZLPhysicalFile(new File(EpubDocument.this.epubFile));
                try{
                    org.geometerplus.fbreader.book.Book book = new org.geometerplus.fbreader.book.Book(bookFile);
                    // Unpacks the bookmark's txtPos with the same paragraph, element and character
                    // scheme as setCurPos(). A null bookmark passes a null position to openBook.
                    ZLTextFixedPosition pos = bookmark != null ? new ZLTextFixedPosition((int)(bookmark.txtPos/10000000000L),
                                                                                (int)(bookmark.txtPos%10000000000L/1000000L),
                                                                                (int)(bookmark.txtPos%1000000L)
                                                                                  )
                                                          : null;
                    // Any exception from building the book or opening it is caught inside the
                    // thread, so open() gets no report of it.
                    EpubDocument.this.epubReader.openBook(book, pos, null);

                } catch (Exception e){
                }
            }
        };
        th.start();
        return true;
    }

    @Override
    public boolean isOpen(){
        return this.epubReader != null ? true : false;
    }

    @Override
    public boolean close(){
        // Scrolling is stopped before the engine window closes so that the mode change and its
        // event still reach a live engine.
        if (!this.isOpen()){
            return false;
        }

        if (!this.isNormalMode()){
            this.stopScroll();
        }
        this.epubReader.closeWindow();
        // After the tools are cleared and the listener is removed, the fields are nulled, which
        // turns isOpen() false and makes later calls to most other methods fail.
        this.toolPool.clear();

        if (this.viewer != null){
            this.viewer.removeListener(this);
        }

        this.docRender = null;
        this.epubFile = null;
        this.epubReader = null;
        return true;
    }

    @Override
    public CharSequence getFullPath()       { return this.epubFile; }

    @Override
    public CharSequence getRealPath()       { return this.epubFile; }

    @Override
    public CharSequence getFormatName()     { return "EPUB"; }

    @Override
    public byte getWidth(char ch)           { return 0; }

    /**
     * The value 4 is the same type number that openHtmlDocument passes to createDocument.
     */
    @Override
    public int getDocType()                 { return 4; }

    @Override
    public boolean isNetFile()              { return false; }

    @Override
    public boolean isEof(){
        // The end is reached only when the current page equals the total page count.
        ZLTextView.PagePosition pp = this.epubReader.getTextView().pagePosition();
        return (pp.Current == pp.Total);
    }

    @Override
    public boolean isBof(){
        return (this.epubReader.getTextView().pagePosition().Current == 0);
    }

    @Override
    public List<InnerFileInfo> getInnerFiles(){
        return this.getFileInfo();
    }

    @Override
    public InnerFileInfo getCurOpenInnerFile(){
        // Describes the table-of-contents entry for the current position, using its paragraph
        // index as a decimal string for the path. This is the same format that getFileInfo()
        // produces, so chapter commands can match the two by string.
        TOCTree tree = this.epubReader.getCurrentTOCElement();
        if (tree != null){
            InnerFileInfo fi = new InnerFileInfo();
            fi.title = tree.getText();
            fi.innerFilePath = Integer.toString(tree.getReference().ParagraphIndex);
            fi.isLeafNode = true;

            return fi;
        } else {
            return null;
        }
    }

    @Override
    public int getCurOpenInnerFileIndex()   { return -1; }

    /**
     * This overload, which takes the viewer's Bookmark, always reports false, while the
     * FBReader-bookmark overload below always reports true; neither one moves the view.
     */
    @Override
    public boolean openInnerFile(String fullInnerPath, Bookmark bookmark){
        return false;
    }

    public boolean openInnerFile(String fullInnerPath, org.geometerplus.fbreader.book.Bookmark bookmark){
        return true;
    }

    @Override
    public boolean openNextInnerFile()      { return false; }

    @Override
    public boolean openPrevInnerFile()      { return false; }

    @Override
    public boolean openNextFile()           { return false; }

    @Override
    public boolean openPrevFile()           { return false; }

    @Override
    public String getInnerFile(String fnOrExt){
        return null;
    }

    /**
     * Because this returns true, viewerCmdIsEnable() enables its composite-only commands, chapter
     * stepping among them, for every EPUB.
     */
    @Override
    public boolean isCompositeFile()        { return true; }

    @Override
    public BookmarkWithContent getBookmark(){
        if (!this.isOpen()){
            return null;
        }
        org.geometerplus.fbreader.book.Bookmark bmark;
        // Asks the engine for a bookmark at the current position, then converts it into the
        // viewer's form. The position is packed as in getCurPos(), the bookmark text becomes the
        // title, and the current page fraction becomes the percent.
        bmark = this.epubReader.createBookmark(36, false);
        if (bmark != null){
            String title = bmark.getText();
            long pos = bmark.getParagraphIndex()*10000000000L + bmark.getElementIndex()*1000000L
                       + bmark.getCharIndex();
            BookmarkWithContent bm = new BookmarkWithContent(pos, title);
            bm.percent = this.getPercent();
            return bm;
        } else {
            return null;
        }
    }

    @Override
    public boolean addBookmark(BookmarkWithContent bmark, boolean drawBmark){
        if (!this.isOpen()){
            return false;
        }

        // Rejects a bookmark whose packed position already appears in the list. A new one is only
        // added to the cached list and is not stored until saveBookmarks() runs.
        List<BookmarkWithContent> bmarks = this.getBookmarks();
        if (bmarks != null){
            for (BookmarkWithContent temp : bmarks){
                if (temp.txtPos == bmark.txtPos){
                    return false;
                }
            }
            bmarks.add(bmark);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public List<BookmarkWithContent> getChapters(){
        return null;
    }

    @Override
    public void setChapters(List<BookmarkWithContent> new_chapters){
    }

    @Override
    public void saveChapters(){
    }

    @Override
    public boolean canBuildChapters(){
        return false;
    }

    @Override
    public List<InnerFileInfo> getCompositeFileChapters(){
        return this.getFileInfo();
    }

    private List<InnerFileInfo> getFileInfo(){
        // Returns null when no book model or table of contents is loaded. It also returns null,
        // rather than an empty list, when the root has no children.
        if (this.epubReader == null || this.epubReader.Model == null || this.epubReader.Model.TOCTree == null){
            return null;
        }
        List<InnerFileInfo> fileInfos = null;
        TOCTree tree = this.epubReader.Model.TOCTree;
        ZLTreeFileInfo fi = new ZLTreeFileInfo(tree);
        int childCount = fi.getCount();
        if (childCount > 0){
            fileInfos = new ArrayList<InnerFileInfo>();
            for (int i = 0; i < childCount; ++i){
                // Each top-level child is flattened depth-first, so the list follows reading
                // order, with each entry placed before its nested entries.
                TOCTree child = (TOCTree)fi.getItem(i);
                this.TOCTreeToFileInfo(fileInfos, child);
            }
        }
        return fileInfos;
    }

    /**
     * Appends this node and then, recursively, all its subtrees, in pre-order. Both branches build
     * the same entry, and every entry is marked as a leaf whether or not it has children.
     */
    private void TOCTreeToFileInfo(List<InnerFileInfo> infoList,
                                   TOCTree tree){
        List<TOCTree> subtrees = tree.subtrees();
        int cnt = subtrees.size();
        if (cnt > 0){
            InnerFileInfo fi = new InnerFileInfo();
            fi.title = tree.getText();
            // The path holds only the paragraph index as text. Chapter stepping parses it back
            // with Integer.parseInt to jump to the paragraph.
            fi.innerFilePath = Integer.toString(tree.getReference().ParagraphIndex);
            fi.isLeafNode = true;
            infoList.add(fi);
            for (int i = 0; i < cnt; ++i){
                this.TOCTreeToFileInfo(infoList, subtrees.get(i));
            }
        }
        else{
            InnerFileInfo fi = new InnerFileInfo();
            fi.title = tree.getText();
            fi.innerFilePath = Integer.toString(tree.getReference().ParagraphIndex);
            fi.isLeafNode = true;
            infoList.add(fi);
        }
    }

    @Override
    public void saveBookmarks(boolean setLastReadPosRec){
        if (this.bookmarks != null){
            // Writes the cached list under the document's path and then drops the cache, so the
            // next getBookmarks() reads the stored copy again.
            this.viewer.settingDao.saveFileBookmarks((String)this.getFullPath(), false, this.bookmarks);
            this.bookmarks = null;
        }
    }

    @Override
    public List<BookmarkWithContent> getBookmarks(){
        if (!this.isOpen()){
            return null;
        }
        if (this.bookmarks == null){
            // Loads once per cache lifetime; the list returned is the cached object, so
            // addBookmark() changes it in place.
            this.bookmarks = this.viewer.settingDao.loadFileBookmarks((String)this.getFullPath(), false);
        }
        return this.bookmarks;
    }

    public boolean onKeyDown(int keyCode){
        return false;
    }

    public boolean onKeyUp(int keyCode){
        return false;
    }

    @Override
    public boolean prevPage(){
        if (this.isOpen()){
            // Page turning is delegated to the engine's named actions. The result is true even
            // when no document is open and nothing moved.
            this.epubReader.runAction("previousPage", new Object[]{null});
        }
        return true;
    }

    @Override
    public boolean nextPage(){
        if (this.isOpen()){
            this.epubReader.runAction("nextPage", new Object[]{null});
        }
        return true;
    }

    public void onTimer(int timerId){
    }

    @Override
    public void draw(IDisplay display, Rect rect1, Rect rect2){
        // getDocRender() returns null after close(), and in that case nothing is drawn.
        IDocumentRender render = this.getDocRender();
        if (render != null){
            render.draw(display, this, rect1, rect2);
        }
    }

    @Override
    public IDocumentRender getDocRender()   { return this.docRender; }

    @Override
    public KJViewer getViewer()             { return this.viewer; }

    @Override
    public KJViewerToolPool getToolPool()   { return this.toolPool; }

    @Override
    public int[] getActiveToolbar()         { return this.viewer.setting.toolbar.htmlCmds; }

    @Override
    public int[] getActiveToolbarCandiCmds(){
        return this.viewer.setting.toolbar.getHtmlExcludeCmds();
    }

    @Override
    public void resetActiveToolbar()        { this.viewer.setting.toolbar.setDefHtmlCmds(); }

    @Override
    public Keyboard getActiveKeyboard()     { return this.viewer.setting.picKeyboard; }

    @Override
    public void setNormalMode(){
        // Only leaves scroll mode when it is active, so calling it in normal mode fires no event.
        if (!this.isNormalMode()){
            this.stopScroll();
        }
    }

    @Override
    public boolean isNormalMode(){
        return this.viewer.setting.txtSetting.isNormalMode();
    }

    @Override
    public void stopScroll(){
        // Turns off auto-scroll, switches the text setting back to normal mode, and fires the
        // scroll-mode event, in that order, so listeners see the updated mode.
        this.enableAutoScrollPage(false);
        this.viewer.setting.txtSetting.setNormalMode();
        this.viewer.fireChangeScrollModeEvent(null);
    }

    @Override
    public void startScroll(){
        this.enableAutoScrollPage(true);
        this.viewer.fireChangeScrollModeEvent(null);
    }

    protected void enableAutoScrollPage(boolean enable){
    }

    //------------------------------------------------------
    // static
    //------------------------------------------------------
    public static EpubDocument openHtmlDocument(KJViewer viewer,
                                               String fullPath,
                                               Bookmark bookmark){
        // Returns null for an empty path, for a file whose extension is not EPUB (checked without
        // regard to case), or when open() fails. Because open() only checks for an empty name, a
        // parsed non-empty path gets a document whose loading is still running.
        if (StringUtil.isEmpty(fullPath)){
            return null;
        }

        KJFileUrl fo = KJFileUrl.parse(fullPath);

        String exeName = FileInfo.getFileExeName(fo.filePath);
        if (exeName == null || !exeName.equalsIgnoreCase("EPUB")){
            return null;
        }

        // The cast relies on the viewer creating this class, or a subclass, for type 4, the value
        // that getDocType() returns.
        EpubDocument doc = (EpubDocument)viewer.createDocument(4);

        if (doc.open(fo.filePath, bookmark)){
            return doc;
        } else {
            return null;
        }
    }

    public boolean onViewerCmd(int cmd){
        // Handled commands return true even though the results of the open and chapter calls are
        // ignored. Command 136 changes the engine but returns false, and unknown commands return
        // false.
        switch (cmd){
            case 105:
                this.openPrevFile();
                break;
            case 106:
                this.openNextFile();
                break;
            case 121:
                this.onCmd_NextChapter();
                break;
            case 122:
                this.onCmd_PrevChapter();
                break;
            case 131:
                this.onCmd_SelMode();
                break;         
            case 136:
            {
                // toggle page turning animation between curl and slide
                if (this.epubReader.PageTurningOptions.Animation_2.getValue().equals(ZLView.Animation.curl)){
                    this.epubReader.PageTurningOptions.Animation_2.setValue(ZLView.Animation.slide);
                } else {
                    this.epubReader.PageTurningOptions.Animation_2.setValue(ZLView.Animation.curl);
                }
                return false;
            }
            default:
                return false;
        }
        return true;
    }

    @Override
    public boolean viewerCmdIsEnable(int cmd){
        // The commands in the first group are always enabled. The second group depends on
        // isCompositeFile(), which is always true here, so every command listed is enabled and all
        // others are not.
        switch (cmd){
            case 100:
            case 104:
            case 105:
            case 106:
            case 116:
            case 117:
            case 170:
            case 171:
                return true;
            case 111:
            case 118:
            case 121:
            case 122:
            case 130:
                return this.isCompositeFile();
            default:
                return false;
        }
    }

    public class ShowMenuAction     extends FBAction {
        public ShowMenuAction(FBReaderApp baseActivity){
            super(baseActivity);
        }

        @Override
        protected void run(Object... params) {
            // Runs when the engine fires its "menu" action and forwards it to the viewer as
            // command 120.
            EpubDocument.this.viewer.onViewerCmd(120);
        }
    }

    public class SelectionShowPanelAction     extends FBAction {
        public SelectionShowPanelAction(FBReaderApp baseActivity){
            super(baseActivity);
        }

        @Override
        protected void run(Object... params) {
            // The null check covers the window between init() registering this action and the
            // constructor assigning selPanel.
            if (EpubDocument.this.selPanel != null){
                EpubDocument.this.selPanel.initFloatingPanel();
            }
        }
    }

    public class SelectionHidePanelAction     extends FBAction {
        public SelectionHidePanelAction(FBReaderApp baseActivity){
            super(baseActivity);
        }

        @Override
        protected void run(Object... params) {
            if (EpubDocument.this.selPanel != null){
                EpubDocument.this.selPanel.clearFloatingPanel();
            }
        }
    }

    /**
     * Finds the current entry by matching its paragraph string against the flattened list, then
     * jumps to the start of the next entry's paragraph. Example: paths "0", "15", "40" with
     * current "15" give index 1, so it jumps to paragraph 40. If there is no match, index ends
     * equal to the size and nothing moves.
     */
    public boolean onCmd_NextChapter(){
        TOCTree tree = this.epubReader.getCurrentTOCElement();
        int index = 0;
        if (tree != null){
            String curOpenedFile;
            curOpenedFile = Integer.toString(tree.getReference().ParagraphIndex);
            List<InnerFileInfo> pathNames = this.getFileInfo();
            if (pathNames == null){
                return false;
            }
            int fns = pathNames.size();
            for (InnerFileInfo fn : pathNames){
                if (curOpenedFile.equalsIgnoreCase(fn.innerFilePath)){
                    break;
                }
                ++index;
            }
            // The last entry has no successor, so the jump is skipped, yet the method still
            // returns true.
            if (index >= 0 && index < fns - 1){
                String nextFN = pathNames.get(index+1).innerFilePath;
                index = Integer.parseInt(nextFN);
                this.epubReader.BookTextView.gotoPosition(index, 0, 0);
                this.epubReader.showBookTextView();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Mirror of onCmd_NextChapter. Example: with paths "0", "15", "40" and current "15", index 1
     * passes the check and the view jumps to paragraph 0. Index 0 stays put, and an unmatched
     * current entry gives index equal to the size, which also leaves the view unchanged.
     */
    public boolean onCmd_PrevChapter(){
        TOCTree tree = this.epubReader.getCurrentTOCElement();
        int index = 0;
        if (tree != null){
            String curOpenedFile;
            curOpenedFile = Integer.toString(tree.getReference().ParagraphIndex);
            List<InnerFileInfo> pathNames = this.getFileInfo();
            if (pathNames == null){
                return false;
            }
            int fns = pathNames.size();
            for (InnerFileInfo fn : pathNames){
                if (curOpenedFile.equalsIgnoreCase(fn.innerFilePath)){
                    break;
                }
                ++index;
            }
            if (index > 0 && index < fns){
                String nextFN = pathNames.get(index-1).innerFilePath;
                index = Integer.parseInt(nextFN);
                this.epubReader.BookTextView.gotoPosition(index, 0, 0);
                this.epubReader.showBookTextView();
            }
            return true;
        } else {
            return false;
        }
    }

}
