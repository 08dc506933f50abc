/*
 * Drives a document reader. It turns a file path into a text, HTML, picture or EPUB document
 * object by the path's extension, or treats a KOT extension as an online book. It routes pointer,
 * key and viewer commands to the open document, its tool pool or the host, and saves read
 * position, history and settings through a settings DAO. Opening runs openFile, then openFileImpl
 * or openFileStartOrEnd, then onPostOpenFile, which fires a change or failure event and asks for a
 * refresh. A loading flag and a close-request flag, each under its own lock, let a close that
 * arrives during loading run when setDataLoadingState(false) is next called. exit stops the alarm,
 * recycles navigation and releases resources, after which settingDao is null.
 */
package com.torsaza.framework.model.viewer;

import android.app.Dialog;
import android.content.res.Configuration;
import android.view.KeyEvent;

import com.torsaza.framework.advert.AdvertDisplayManager;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.InfoArea;
import com.torsaza.framework.model.viewer.config.Keyboard;
import com.torsaza.framework.model.viewer.config.TextFont;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.model.viewer.config.ViewerSettingDaoBase;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerPicDefaultTool;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;
import com.torsaza.framework.model.viewer.tool.KJViewerTxtDefaultTool;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerDragTool;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridBookInfoManager;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;

import java.util.List;
import java.util.TimerTask;

/**
 * Holds at most one open document in doc; nearly every operation first checks isOpen(), which
 * needs doc to be non-null and to report itself open.
 */
public class KJViewer extends KJViewerEventSwitch {
	/**
	 * Replaced by openFileImpl and set to null by closeFile; the casts to TextDocument elsewhere
	 * either check getDocType() == 1 first or rely on a surrounding catch.
	 */
	public IDocument                doc         = null;                                 // 具体文档
	/**
	 * Layout, theme, keyboard, toolbar and info-area state: filled by loadSetting, written back by
	 * saveSetting, and replaced as a whole by changeSetting.
	 */
	public ViewerSetting            setting     = new ViewerSetting();
    /**
     * Stays null until loadSetting or loadReadHistory runs; saveReadPos skips history writes while
     * it is null.
     */
    public ReadHistory              readHis     = null;                                 // 阅读历史记录
    /**
     * recycle() sets this to null, after which saveCurNavigationInfo stops pushing entries.
     */
    public ReadBookNavigationStack  naviStack   = new ReadBookNavigationStack();        // 阅读跳转历史记录
    /**
     * A new instance is created by openOnlineFile each time the online book's data is not yet
     * loaded, and is handed to a book manager.
     */
    public KJViewerCallback kjViewerCallback;
	/**
	 * Grown by setDirtyRect and emptied after each draw; while it is empty, draw repaints the
	 * whole work area.
	 */
	public  Rect                    rcUpdateArea= new Rect();                           // 需要刷新的区域
	/**
	 * Written only in onPostOpenFile when an open fails, so it holds the path that failed rather
	 * than the open document's path.
	 */
	public  String currentFilePath;                                                     // 当前打开的文件路径
	public boolean isOnlineBook;                                                    // 是否是网络书籍
	/**
	 * Host that gets the first say on viewer commands and animated page turns and does the actual
	 * repaint; when it is null, refresh does nothing.
	 */
	protected IKJViewerHost         owner       = null;
	/**
	 * Created lazily and started by init, stopped and dropped by exit.
	 */
	protected KJViewerAlarmTask     alarm       = null;                                 // 文档管理的闹铃
	/**
	 * releaseResource sets this to null, which then acts as a closed marker: openFile(String),
	 * asyncOpenFile(String, int) and any later releaseResource return early.
	 */
	public IViewerSettingDao        settingDao  = new ViewerSettingDaoBase();           // 保存数据的接口

	/**
	 * Default position that openFileImpl substitutes when the caller passes no bookmark.
	 */
	protected final Bookmark ZeroBm = new Bookmark();                                   // 起始位置

	/**
	 * Reused for every animation-refresh event; fireAniRefreshEvent overwrites only its isPlay
	 * flag before sending it.
	 */
	private KJViewerAniRefreshEventArgs aniRefreshEventArgs = new KJViewerAniRefreshEventArgs(this, false);

	/**
	 * Snapshot taken at the start of updateInfoArea, so a change event fires only when something
	 * actually differs.
	 */
	private InfoArea _oldInfoArea = new InfoArea();

    /*
     * 是否正以处于数据加载状态，在此状态中，不可Close KJViewer，防止正处于加载时，KJViewer资源全被close,而导致异常，
     * 一般来讲，需要执行Open,Close,Delete,Move等操作时，均应检测该状态
     * 若KJViewer处于Loading状态时， KJViewer.close()不应立刻执行，
     * 而是等loading完成时，发现KJViewer.close()未执行时，自动执行Close()
     */
    protected boolean inDataLoading = false;
    /**
     * Guards inDataLoading.
     */
    protected Object dataStatusLock = new Object();
    protected boolean requireCloseFlag = false;               // 是否有Close KJViewer的请求,在inDataLoading时，若是有了此请求，则不立即执行close
    /**
     * Guards requireCloseFlag, separately from dataStatusLock.
     */
    protected Object requireCloseFlagLock = new Object();
    private boolean backFlag = false;

    public Dialog seekFilePosDialog; //搜索文件位置的对话框
    /**
     * Starts null and is null-checked at each use; its speaking state disables the volume keys,
     * and its back state makes page turns fire begin- or end-of-file events instead of turning.
     */
    public ReadingHelper mReadingHelper; //语音朗读类

    public KJViewer() {
	}
    /**
     * Used by findAllChapter to build a throwaway viewer over the caller's settings DAO.
     */
    protected KJViewer(IViewerSettingDao settingDao) {
        this.settingDao = settingDao;
    }
    public boolean isBackFlag() {
        return backFlag;
    }
    public void setBackFlag(boolean backFlag) {
        this.backFlag = backFlag;
    }

    /**
     * Quits speech if a reading helper is attached; releaseResource calls this as its last step.
     */
    public void stopSpeaking(boolean isBack) {
        if (mReadingHelper != null) {
            mReadingHelper.quitSpeaking();
        }
    }
    protected boolean isInDataLoading() {
        synchronized (dataStatusLock) {
            return inDataLoading;
        }
    }

    /**
     *  设置阅读器状态，是否正处于数据加载状态，若是在loading时，KJViewer被要求执行close()操作，
     *  应将loading完成后，主动执行close
     * @param loading
     * @return true，正常设置状态， false 设置状态后，又立刻执行了close 操作
     */
    protected boolean setDataLoadingState(boolean loading) {
        // A pending close is honoured only on the true-to-false transition: resources are released
        // with saving, and false is returned before inDataLoading is written.
        if (inDataLoading && !loading) { // loading完成
            if (isRequireClose()) { //有close的需求
                MLog.d("RESOURCE", "@@@@@@@@@@@ release all resource in KJViewer @@@@@@@@@@@@@@@@@");
                // With true, closeFile saves the read position before closing, and the settings
                // are saved too.
                releaseResource(true);
                return false;
            }
        }
        synchronized (dataStatusLock) {
            MLog.d("RESOURCE", "$$$$$$$$$$ setDataLoadingState to:" + loading);
            inDataLoading = loading;
            return true;
        }
    }
    /**
     * 获取
     * @return true ,require close and release all resource of KJViewer.
     */
    protected boolean isRequireClose() {
        synchronized (requireCloseFlagLock) {
            return requireCloseFlag;
        }
    }

    /**
     * 用户请求关闭闭资源
     * @param dontClose
     */
    protected void setRequireCloseFlag(boolean dontClose) {
        MLog.d("RESOURCE", "$$$$$$$$$$ setRequireCloseFlag");
        synchronized (requireCloseFlagLock) {
            // The parameter is inverted: passing false records a close request, and passing true
            // clears it.
            requireCloseFlag = !dontClose;
        }
    }

    public boolean initWorkArea(Rect workArea) {
		// Scrolling is paused around the geometry change and the size event, then resumed;
		// setBlockMode only takes effect while a document is open. Always returns true.
		setBlockMode(true);
		setting.init(workArea.left, workArea.top, workArea.width(), workArea.height());
		fireChangeWorkAreaSizeEvent(null);
		setBlockMode(false);
		return true;
	}

	/**
	 * Opens the given file, or with null the last file the DAO remembers, then starts the alarm.
	 * Returns true even when the open itself failed, and false only when an Exception or Error
	 * escaped.
	 */
	public boolean init(String openedFile) {
		try {
			if (openedFile == null) { // 打开上次文件
				String lastFile = settingDao.loadLastReadFile();
				if (lastFile != null)
					openFile(lastFile);
			}
			else {
				// Only the filePath part of the parsed URL is examined for an extension here.
				String path = KJFileUrl.parse(openedFile).filePath;
				String fileExe = FileInfo.getFileExeName(path);
				// The match ignores case: "book.KOT" goes to openOnlineFile and "a.txt" to
				// openFile.
				if(!StringUtil.isEmpty(fileExe) && fileExe.equalsIgnoreCase("KOT")){
					openOnlineFile(openedFile);
				}else{
                    openFile(openedFile);
                }
                // For TXT files, when the application object exists and the activity is in
                // landscape, the advert manager is initialised with the current settings.
                if (fileExe != null && fileExe.equalsIgnoreCase("TXT")) {
                    if(ApplicationInfo.torsazaApp!=null && AndroidHardware.getActivityOrientation(ApplicationInfo.torsazaApp) == Configuration.ORIENTATION_LANDSCAPE){
                        AdvertDisplayManager.getInstance().init(setting);
                    }
                }
			}
			// The alarm is reused across init calls and created only the first time.
			if (alarm == null)
				alarm = new KJViewerAlarmTask(this);
			alarm.start();
			return true;
		}
		catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	public void exit(boolean saveToDB) {
        MLog.d("RESOURCE", "##################KJViewer exit");
		// The alarm is stopped before teardown. recycle runs before releaseResource, so the
		// navigation entry that saveReadPos would push is skipped because naviStack is already
		// null.
		if (alarm != null) {
			alarm.stop();
			alarm = null;
		}
		recycle();
		releaseResource(saveToDB);
	}

	/**
	 * 关闭正在打开的文件，保存设置并释放资源
	 *
	 */
	protected void releaseResource(boolean saveToDB) {
        MLog.d("RESOURCE", "################KJViewer releaseResource");
		// settingDao doubles as a once-only guard: the first call closes the file and, if asked,
		// saves, then nulls the DAO so that later calls only stop speech.
		if (settingDao != null) {
			closeFile(saveToDB);
			if (saveToDB)
				saveSetting();
			settingDao = null;
		}
		stopSpeaking(false);
	}

    /**
     * 回收资源
     */
    public void recycle() {
        // 清空返回的堆栈以及bookUrl
        naviStack.stack.clear();
        // The stack is nulled, not only emptied; saveCurNavigationInfo checks for null and then
        // skips the push.
        naviStack.stack = null;
        naviStack = null;

        TextLinePool.recycle();
    }

	/**
	 * 加载设置， 阅读历史
	 * @param settingDao
	 * @return
	 */
	public boolean loadSetting(IViewerSettingDao settingDao) {
		// A null argument keeps the current DAO; settings, read history and the startup
		// full-screen mode are then loaded from whichever DAO is in use.
		if (settingDao != null)
			this.settingDao = settingDao;
		this.settingDao.loadSetting(setting);
		readHis = this.settingDao.loadReadHistory();
		setFullScreen(setting.globSetting.startupIsFullScreen);
		return true;
	}

	public void loadReadHistory() {
		// Unlike loadSetting, does nothing once releaseResource has nulled the DAO.
		if (null != settingDao) {
			readHis = settingDao.loadReadHistory();
		}
	}

	/**
	 * 保存设置
	 * @return
	 */
	public boolean saveSetting() {
		// Needs settingDao to be non-null; releaseResource calls this before nulling it. Always
		// returns true.
		settingDao.saveSetting(setting);
		return true;
	}

	// 异步打开文件
	public boolean asyncOpenFile(String filePath, int openType) {
		if (settingDao == null)
			return false;
		// The DAO may map the requested path to a stored last path, and the bookmark is looked up
		// under the mapped path.
		filePath = settingDao.getFileLastPath(filePath);
		return asyncOpenFile(	filePath,
								settingDao.loadFileLastBookmark(filePath),
								openType);
	}

	public boolean asyncOpenFile(String filePath, Bookmark lastReadBm, int openType) {
		// Delegates straight to openFile on the calling thread.
		return openFile(filePath, lastReadBm, openType);
	}

	public boolean openFile(final String filePath) {
		if (settingDao == null) return false;
		// Open type 109 is fixed for this path; openFile treats it as a plain open, and aniRefresh
		// hands it to the owner.
		String lastFilePath = settingDao.getFileLastPath(filePath);
		return openFile(	lastFilePath,
							settingDao.loadFileLastBookmark(lastFilePath),
							109);
	}

	public  boolean openOnlineFile(String filePath) {
		// The path is stored in the book manager's static field before the checks below.
		BookInfoManager.filePath = filePath;
		BookInfoManager bookManager = BookInfoManager.getInstance();
		// The loaded-data check is keyed by the application's current read book id converted to a
		// string.
		String temId =  ApplicationInfo.readBookId + "";
		// If the data is already loaded the file opens at once; otherwise nothing opens here, and
		// a new callback is registered with the book manager or the third-party manager, depending
		// on cprs. Returns true either way.
		if(bookManager.checkDataLoaded(temId)){
			openFile(filePath);
		}else{
			NBSBookInfo bookInfo = bookManager.getCurrentBookInfo();
			if(bookInfo.cprs!=3){
				kjViewerCallback = new KJViewerCallback();
				bookManager.setViewCallback(bookInfo, kjViewerCallback);
				bookManager.setViewStatus(bookInfo, 2);
			}else{
				kjViewerCallback = new KJViewerCallback();
				ThridBookInfoManager.getInstance().setViewerCallBack(bookManager, kjViewerCallback);
			}
		}
		return true;

    }

    // 打开文件
	public boolean openFile(String filePath, Bookmark lastReadBm, int openType) {
        boolean openndOk;
        // Open types 105 and 106 reposition inside an already open KOT document, 105 to its end
        // and 106 to its start. Any other type, or a document that is not KOT, does a normal open
        // at lastReadBm. onPostOpenFile runs whatever the outcome.
        if(openType == 105 && isFormat("KOT")){
        	openndOk = openFileStartOrEnd(filePath, true);
        } else if (openType == 106 && isFormat("KOT")) {
        	openndOk = openFileStartOrEnd(filePath, false);
        }else {
			openndOk = openFileImpl(filePath, lastReadBm);
		}
		onPostOpenFile(filePath, openndOk, openType);
		return openndOk;
	}

	public boolean openFileImpl(String filePath, Bookmark lastReadBm) {
		boolean ret = false;
		try {
			// A pending close request aborts the open.
			if (isRequireClose()) {
				return false;
			}
			if (filePath == null) return false;
			if (lastReadBm == null)
				lastReadBm = ZeroBm;

			String innerFile = null;
			boolean isInnerFile = false;
			// The open document is asked whether filePath is an inner file of it. If so, it opens
			// inside the same document after the current navigation entry is pushed; otherwise the
			// current document is closed, saving its read position, and a new one is built from
			// disk. Returns false on any exception.
			if (isOpen()) {
				innerFile = doc.getInnerFile(filePath);
				isInnerFile = (innerFile != null);
				if (!isInnerFile)
					closeFile(true);
			}
			if (!isInnerFile) {
				doc = openDiskDocument(filePath, lastReadBm);
				ret = (doc != null);
			}
			else {
				saveCurNavigationInfo(false);
				ret = doc.openInnerFile(innerFile, lastReadBm);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 *
	 * @param filePath
	 * @param toEnd - true打开文件的末尾 , - false打开文件的开始
	 * @return
	 */
	public boolean openFileStartOrEnd(String filePath, boolean toEnd) {
		boolean ret = false;
		// Marks loading for the whole call, so a close requested meanwhile runs from the finally
		// block once the state drops to false.
		setDataLoadingState(true);
		try {
			if (isRequireClose()) {
				return false;
			}
			if (filePath == null)
				return false;
			// innerFile is null when nothing is open or filePath is not inner to the open
			// document; it is passed on as it is.
			String innerFile = isOpen() ? doc.getInnerFile(filePath) : null;
			saveCurNavigationInfo(false);
			// The cast assumes a TextDocument; a ClassCastException, or a null doc, is caught and
			// gives false.
			ret = ((TextDocument) doc).openInnerFile(innerFile, toEnd);
		}
		catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
		finally {
			setDataLoadingState(false);
		}
		return ret;
	}

	/**
	 * 打开文件后的处理，通知UI主线程中的事件
	 * @param filePath
	 * @param succ
	 * @param openType
	 */
	public void onPostOpenFile(String filePath, boolean succ, int openType) {
		// Also wrapped in the loading state, so a close requested while listeners run is carried
		// out when it ends; a pending close request skips every event and the refresh.
		setDataLoadingState(true);
		try {
			if (isRequireClose())
				return;

			if (succ)
				fireChangeFileEvent(null);
			else {
				// Only failed opens record the path, which goes into the failure event.
				currentFilePath = filePath;
				fireOpenFileFailedEvent(new KJViewerOpenFileFailedEventArgs(filePath, this));
			}
			// The refresh runs after both outcomes; any exception thrown by listeners is
			// swallowed.
			aniRefresh(openType, null);
		}
		catch(Exception e) {} finally {
			setDataLoadingState(false);
		}
	}

	public boolean closeFile(boolean recycleFile) {
		try {
			if (doc != null) {
				// recycleFile true saves the read position, both history and navigation entry,
				// before the document closes.
				if (recycleFile)
					saveReadPos(false);
				doc.close();
				doc = null;
			}

            // 关闭当前文件时,清除阅读回调并重置view_status
            NBSBookInfo info = BookInfoManager.getInstance().getCurrentBookInfo();
            BookInfoManager.getInstance().setViewCallback(info,null);
            BookInfoManager.getInstance().setViewStatus(info, 3);

			return true;
		}
		catch (Exception e) {}
		return false;
	}

	public boolean isOpen() {
        return doc != null && doc.isOpen();
    }

	public void saveReadPos(boolean autoReading) {
		if (isOpen()) {
			// Builds an entry from the document's full path and current bookmark, then calls
			// initTime() on it.
			BookUrl bookUrl = new BookUrl();
			bookUrl.url = (String) doc.getFullPath();
			bookUrl.lastReadBmc = doc.getBookmark();
			bookUrl.initTime();
			if (bookUrl.lastReadBmc != null) {
				// History is written only for local, non-KOT documents and only once history has
				// been loaded; the entries that add returns are deleted from storage before the
				// whole history is saved.
				if (!isFormat("KOT") && !doc.isNetFile() && readHis != null) {
					List<BookUrl> deleteObj = readHis.add(bookUrl, true);
					settingDao.deleteReadHistory(deleteObj);
					settingDao.saveReadHistory(this.readHis);
				}
				// The navigation entry is pushed for any document with a bookmark, KOT and net
				// files included.
				saveCurNavigationInfo(false);
			}
		}
	}

	public boolean isChmFormat() {
		if (isOpen())
			return ("CHM".equalsIgnoreCase((String) doc.getFormatName()));
		return false;
	}

	public boolean isFormat(final String format) {
		// Case-insensitive comparison with the open document's format name; false when nothing is
		// open or format is null.
		if (isOpen() && format != null)
			return (format.equalsIgnoreCase((String) doc.getFormatName()));
		return false;
	}

	// 查找文件中所有章节
    public static List<BookmarkWithContent> findAllChapter(IViewerSettingDao settingDao, String filePath, char chapterFlag, char subChapterFlag) {
		// A throwaway viewer over the given DAO keeps the caller's own viewer untouched. Returns
		// null if the file fails to open or is not a text document (type 1).
		KJViewer viewer = new KJViewer(settingDao);
		List<BookmarkWithContent> ret = null;
		if (viewer.openFile(filePath)) {
			if (viewer.getDocType() == 1)
				ret = ((TextDocument) viewer.doc).findAllChapter(chapterFlag, subChapterFlag);
			// closeFile(false) closes without saving a read position for this scan.
			viewer.closeFile(false);
		}
		return ret;
	}

	public int getDocType() {
		// 0 when nothing is open.
		return isOpen() ? doc.getDocType() : 0;
	}

	public IDocument createDocument(int docType) {
		IDocument ret = null;
		// Types 1 to 4 map to text, HTML, picture and EPUB documents, each with a renderer from
		// the factory, and any other type gives null. Unlike createDocument(String, Bookmark),
		// this opens no file and attaches no tools.
		switch (docType) {
		case 1: // Txt
			ret = new TextDocument(this, DocumentRenderFactory.createRender(docType));
			break;
		case 2: // Html
			ret = new HtmlDocument(this, DocumentRenderFactory.createRender(docType));
			break;
		case 3: // 图片
			ret = new PicDocument(this, DocumentRenderFactory.createRender(docType));
			break;
        case 4: // Epub
            ret = new EpubDocument(this, DocumentRenderFactory.createRender(docType));
            break;
		}
		return ret;
	}

	public IDocument openDiskDocument(String path, Bookmark lastReadBm) {
		// An empty path, as judged by StringUtil.isEmpty, gives null before any parsing.
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		IDocument doc = null;
		doc = createDocument(path, lastReadBm);
		return doc;
	}

	/**
	 * 按文档类型为文档设置工具
	 *
	 * @param doc
	 * @param docType
	 * @return
	 */
	public IDocument setDocumentTool(IDocument doc, int docType) {
		// Text documents (type 1) get the default, drag and selection tools, and picture documents
		// (type 3) the default and drag tools; other types get none. The tool named in the global
		// settings becomes active when found.
		if (null != doc) {
			try {
				KJViewerToolPool tool = doc.getToolPool();
				IKJViewerTool defTool = null;
				switch (docType) {
				case 1:
					IKJViewerTool txtTool[] = new IKJViewerTool[3];
					txtTool[0] = new KJViewerTxtDefaultTool();
					txtTool[1] = new AndroidKJViewerDragTool();
					txtTool[2] = new AndroidKJViewerTxtSelTool();
					doc.getToolPool().init(txtTool, 0);
					defTool = tool.findByName(setting.globSetting.txtDefaultToolName);
					if (null != defTool) {
						tool.setActiveTool(defTool);
						// Paper mode is switched on exactly when the active text tool is named
						// "Text.DragTool", ignoring case.
						AppManager.getInstance().setPaperMode("Text.DragTool".equalsIgnoreCase((String) defTool.getName()));
					}
					break;
				case 3:
					IKJViewerTool picTool[] = new IKJViewerTool[2];
					picTool[0] = new KJViewerPicDefaultTool();
					picTool[1] = new AndroidKJViewerDragTool();
					doc.getToolPool().init(picTool, 0);
					defTool = tool.findByName(setting.globSetting.picDefaultToolName);
					if (null != defTool) {
						tool.setActiveTool(defTool);
					}
					break;
				}
			}
			catch (Error e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return doc;
	}

	public IDocument createDocument(String filePath, Bookmark lastReadBm) {
		IDocument doc = null;
		KJFileUrl kjFileUrl = KJFileUrl.parse(filePath);
		// The extension of the URL's file part decides the type. When there is none, the inner
		// file's extension is tried, and only a picture document can result from it.
		String filename = FileInfo.getFileExeName(kjFileUrl.filePath);
		int docType = 0;
		if (filename != null) {
			docType = KJFileFactory.getDocumentType(filename);
			switch (docType) {
			case 1:
				doc = new TextDocument(this, DocumentRenderFactory.createRender(docType));
				if (!((TextDocument) doc).openFile(filePath, lastReadBm, filename)) {
					// A text document that failed to open is removed from the viewer's listeners
					// before being dropped.
					removeListener((TextDocument) doc);
					doc = null;
				}
				break;
			case 2:
				doc = HtmlDocument.openHtmlDocument(this, filePath, lastReadBm);
				break;
			case 3:
				doc = PicDocument.openPicDocument(this, filePath, lastReadBm);
				break;
            case 4:
                doc = EpubDocument.openHtmlDocument(this, filePath, lastReadBm);
                break;
			default:
				break;
			}
			// setDocumentTool returns a null document unchanged, so a failed open still yields
			// null.
			doc = setDocumentTool(doc, docType);
		} else {
			filename = kjFileUrl.innerFilePath;
			filename = FileInfo.getFileExeName(filename);
			docType = KJFileFactory.getDocumentType(filename);
			if (3 == docType) {
				doc = PicDocument.openPicDocument(this, filePath, lastReadBm);
			}
		}
		return doc;
	}

	/**
	 * 返回打开文件所在的路径
	 *
	 * @return
	 */
	public final String getOpenFilePath() {
		// Directory part of the document's real path, or null when nothing is open.
		if (isOpen())
			return FileInfo.getFilePath((String) doc.getRealPath());
		return null;
	}

	public void setFullScreen(boolean isFull) {
		// No-op if the requested mode is already set; otherwise scrolling pauses around the change
		// and the screen-mode event.
		if (isFull == setting.isFullScreenMode())
			return;
		setBlockMode(true);
		setting.enableFullScreenMode(isFull);
		fireChangeScreenModeEvent(null);
		setBlockMode(false);
	}

	public void changeFont(TextFont newFont) {
		// Only a font change that needs repagination is applied. The new font replaces the theme
		// font, and changeTxtTheme then re-applies the layout from this same settings object.
		if (setting.txtTheme.font.needRecalcPage(newFont)) {
			setting.txtTheme.font = newFont;
			setting.txtTheme.font.changeFontSize(newFont.size);
			changeTxtTheme(setting);
		}
	}

	/**
	 * 设置为正常阅读模式，可以执行翻页操作
	 */
	public void setNormalMode() {
		if (isOpen())
			doc.setNormalMode();
	}

	/**
	 * 是否为正常阅读模式
	 * 
	 * @return true 正常阅读模式
	 */
	public boolean isNormalMode() {
		// Counts as normal when nothing is open.
		return isOpen() ? doc.isNormalMode() : true;
	}

	public boolean isAutoScrollMode() {
		// For text documents the scroll setting decides; for any other type it is the inverse of
		// normal mode, so with no document open it gives false.
		if (getDocType() == 1)
			return setting.txtSetting.isAutoScrollMode();
		return !isNormalMode();
	}

	public void setBlockMode(boolean isBlockMode) {
		// Ignored while no document is open, though isBlockMode reads the setting regardless.
		if (isOpen())
			setting.txtSetting.pauseScrollScreen(isBlockMode);
	}

	public boolean isBlockMode() {
		return setting.txtSetting.isPauseScrollScreen();
	}
	public boolean isSelectionMode() {
		return getDocType() == 1 ? ((TextDocument) doc).isSelectionMode() : false;
	}

	public boolean jumpToBm(Bookmark bookmark) {
		if (!isOpen() || bookmark == null)
			return false;
		// Only the bookmark's text position is used; on success the info event fires before a
		// non-invalidating refresh.
		if (doc.setCurPos(bookmark.txtPos)) {
			fireChangeInfoEvent(null);
			refresh(false, null);
			return true;
		}
		return false;
	}

	public boolean jumpToPercentage(float percent) {
		if (!isOpen())
			return false;
		if (doc.setPercent(percent)) {
			fireChangeInfoEvent(null);
			refresh(false, null);
			return true;
		}
		return false;
	}

	public boolean jumpToHyperLink(HyperLink hLink) {
		// Links work only in text-type (1) documents, which are cast to ITextDocument.
		if ((hLink == null) || !isOpen() || (doc.getDocType() != 1))
			return false;
		return ((ITextDocument) doc).jumpToLink(hLink);
	}

	public HyperLink hitHyperLink(int x, int y) {

		return (isOpen() && doc.getDocType() == 1) ? ((ITextDocument) doc).hitHyperLink(x, y) : null;
	}

	public IKJViewerTool getActiveTool() {
		return (isOpen()) ? doc.getToolPool().getActiveTool() : null;
	}

	public int[] getActiveToolbar() {
		// With nothing open, the text toolbar commands from the settings are the fallback.
		return isOpen() ? doc.getActiveToolbar() : setting.toolbar.txtCmds;
	}

	public int[] getActiveToolbarCandiCmds() {
		return isOpen() ? doc.getActiveToolbarCandiCmds() : null;
	}

	public void resetActiveToolbar() {
		if (isOpen())
			doc.resetActiveToolbar();
	}

	public Keyboard getActiveKeyboard() {
		// Falls back to the text keyboard map, so key handling still works with no document open.
		return isOpen() ? doc.getActiveKeyboard() : setting.txtKeyboard;
	}

	public void onPointDown(int keyStatus, int x, int y) {
		// Pointer events go to the open document's tool pool and are dropped when nothing is open;
		// the two-point variants below follow the same rule.
		if (isOpen())
			doc.getToolPool().onPointDown(keyStatus, x, y);
	}

	public void onPointUp(int keyStatus, int x, int y) {
		if (isOpen()) {
			doc.getToolPool().onPointUp(keyStatus, x, y);
		}
	}

	public void onPointMove(int keyStatus, int x, int y) {
		if (isOpen()) {
			doc.getToolPool().onPointMove(keyStatus, x, y);
		}
	}
	public void onPoint2Down(int keyStatus, int x1, int y1, int x2, int y2) {
		if (isOpen())
			doc.getToolPool().onPoint2Down(keyStatus, x1, y1, x2, y2);
	}
	public void onPoint2Up(int keyStatus, int x1, int y1, int x2, int y2) {
		if (isOpen()) {
			doc.getToolPool().onPoint2Up(keyStatus, x1, y1, x2, y2);
		}
	}
	public void onPoint2Move(int keyStatus, int x1, int y1, int x2, int y2) {
		if (isOpen()) {
			doc.getToolPool().onPoint2Move(keyStatus, x1, y1, x2, y2);
		}
	}

	/**
	 * 键盘按下事件，返回False 则由父类处理
	 * 当在朗读状态时，音量键不起作用
	 * @param key
	 * @return
	 */
	public boolean onKeyDown(int key) {
		// The document gets first refusal, and only keys it does not handle fall back to the
		// keyboard map.
		if (isOpen()) {
			if (doc.onKeyDown(key))
				return true;
		}
		Keyboard keyboard = getActiveKeyboard();
		boolean ret = false;
		// Key-down only reports whether a key is bound (value > 0); the bound command runs on
		// key-up. The volume keys are the exception: they run their command here, and key-up
		// only reports whether they are bound.
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_UP:
			ret = (keyboard.keyUp > 0);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = (keyboard.keyDown > 0);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ret = (keyboard.keyLeft > 0);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = (keyboard.keyRight > 0);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ret = (keyboard.keyEnter > 0);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			//如果处于朗读状态，则按音量键，无效
			if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking())
				ret = false;
			else
				ret = onViewerCmd(keyboard.keyVolUp);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Same speaking check as volume up: while reading aloud, the key is reported unhandled
			// and left to the parent.
			if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking())
				ret = false;
			else

			ret = onViewerCmd(keyboard.keyVolDown);
			break;
		case KeyEvent.KEYCODE_SPACE:
			ret = keyboard.keySpace > 0;
			break;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_0:
			// Digits index keyNum by their offset from KEYCODE_0, so KEYCODE_3 reads keyNum[3];
			// this works because Android numbers KEYCODE_0 to KEYCODE_9 consecutively.
			ret = keyboard.keyNum[key - KeyEvent.KEYCODE_0] > 0;
			break;
		}
		return ret;

	}

	public boolean onKeyUp(int key) {
		if (isOpen()) {
			if (doc.onKeyUp(key))
				return true;
		}
		Keyboard keyboard = getActiveKeyboard();
		boolean ret = false;
		// Unbound keys (value 0 or less) still reach onViewerCmd, which offers the value to the
		// owner and the document before returning false.
		switch (key) {
		case KeyEvent.KEYCODE_DPAD_UP:
			ret = onViewerCmd(keyboard.keyUp);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			ret = onViewerCmd(keyboard.keyDown);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			ret = onViewerCmd(keyboard.keyLeft);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			ret = onViewerCmd(keyboard.keyRight);
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			ret = onViewerCmd(keyboard.keyEnter);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
			if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking())
				ret = false;
			else
				ret = (keyboard.keyVolUp > 0);
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking())
				ret = false;
			else
			ret = (keyboard.keyVolDown > 0);
			break;
		case KeyEvent.KEYCODE_SPACE:
			ret = onViewerCmd(keyboard.keySpace);
			break;
		case KeyEvent.KEYCODE_1:
		case KeyEvent.KEYCODE_2:
		case KeyEvent.KEYCODE_3:
		case KeyEvent.KEYCODE_4:
		case KeyEvent.KEYCODE_5:
		case KeyEvent.KEYCODE_6:
		case KeyEvent.KEYCODE_7:
		case KeyEvent.KEYCODE_8:
		case KeyEvent.KEYCODE_9:
		case KeyEvent.KEYCODE_0:
			ret = onViewerCmd(keyboard.keyNum[key - KeyEvent.KEYCODE_0]);
			break;
		}
		return ret;
	}

	public void draw(IDisplay idis) {
		if (isOpen()) {
			Rect rcArea = setting.workArea.area;
			// The rect is cleared after drawing, so the next setDirtyRect starts a fresh area.
			Rect rcUpdate = rcUpdateArea.isEmpty() ? rcArea : rcUpdateArea;
			doc.draw(idis, rcArea, rcUpdate);
			rcUpdateArea.setEmpty();
		}

	}
	public void aniRefresh(int action, Object para) {
		boolean ret = false;
		// For next page (116) and previous page (117), reaching the end or start fires the end- or
		// begin-of-file event and skips the refresh, and so does a reading helper that reports
		// back. Otherwise the owner may animate the turn; if it declines, the document turns the
		// page itself.
		switch (action) {
		case 116: // 下一页
			if (isOpen()) {
				if (!doc.isEof()) {
                    if (mReadingHelper != null && mReadingHelper.getIsBack()) {
                        fireEndOfFileEvent(null);
                        return;
                    } else {
                        ret = owner != null ? owner.aniRefresh(action, para) : false;
                        if (!ret) {
                            doc.nextPage();
                        }
                    }
                } else {
					fireEndOfFileEvent(null);
					return;
                }
            }
			break;
		case 117: // 上一页
			if (isOpen()) {
				if (!doc.isBof()) {
                    if (mReadingHelper != null && mReadingHelper.getIsBack()) {
                        fireBeginOfFileEvent(null);
                        return;
                    } else {
                        ret = owner != null ? owner.aniRefresh(action, para) : false;
                        if (!ret) {
                            doc.prevPage();
                        }
                    }
                } else {
					fireBeginOfFileEvent(null);
					return;
                }
			}
			break;
		case 105:
		case 106:
		case 109:
		case 123:
		// Open and navigation actions are handed to the owner only.
		case 124:
			ret = (owner != null) ? owner.aniRefresh(action, para) : false;
			break;
		default:
			break;
		}
		// Any action the owner did not take, including unknown ones and page turns the document
		// made itself, ends with a plain refresh.
		if (!ret)
			refresh(false, null);
	}

	public void refresh(boolean invalidFlag, Rect bndRc) {
        if(owner != null) {
        	owner.refresh(invalidFlag, bndRc);
        }
	}

	public void setDirtyRect(Rect rc) {
		// null marks the whole work area dirty; otherwise the first rect initialises the area and
		// later ones are combined into it until draw clears it.
		if (rc == null) {
			rcUpdateArea.init(setting.workArea.area);
		}
		else {
			if (rcUpdateArea.isEmpty()) {
				rcUpdateArea.init(rc);
			}
			else
				rcUpdateArea.combine(rc);
		}
	}

	public void setBetteryLife(byte life) {
		// Ignored once a close is requested; the battery event fires only when the percent
		// actually changes.
		if (isRequireClose()) {
			return;
		}
		InfoArea infoArea = setting.infoArea;
		if (infoArea.getBatteryLifePercent() != life) {
			infoArea.setBatteryLifePercent(life);
			fireChangeBatteryInfoEvent(null);
		}
	}

	public void updateInfoArea(boolean updateAllFlag, boolean needNotify) {
		_oldInfoArea.assign(setting.infoArea);
		if (isOpen()) {
			setting.infoArea.setReadPercent(doc.getPercent());
		}
		setting.infoArea.updateTime();
		if (null != owner) {
			// The title is cut at its first dot, then after its first backslash: "dir\book.txt"
			// becomes "dir\book" and then "book". A dot at index 0 or a trailing backslash is left
			// in place.
			String name = owner.getTitle();
			if(!StringUtil.isEmpty(name)){
				int pos = name.indexOf(".");
				if (pos > 0) {
					name = name.substring(0, pos);
				}
				pos = name.indexOf("\\");
				if (pos >= 0 && pos + 1 < name.length()) {
					name = name.substring(pos + 1);
				}
			} else {
				name = "";
			}
			setting.infoArea.setBookTitle(name);
		}
		// With needNotify false the area updates silently; otherwise the info event fires only
		// when it differs from the snapshot.
		if (needNotify && setting.infoArea.isChanged(_oldInfoArea))
			fireChangeInfoEvent(null);
	}

	public IKJViewerHost getOwner() {
		return owner;
	}

	public void setOwner(IKJViewerHost host) {
		owner = host;
	}

	public void showContextMenu(KJViewerContextInfo contextInfo) {
		// The document receives the context first; command 128 then goes through the normal
		// command chain even when nothing is open.
		if (isOpen())
			doc.setContextInfo(contextInfo);
		onViewerCmd(128);
	}

	protected String createThemeSaveDir(String strThemeName) {
		return null;
	}

	protected void changeSetting(ViewerSetting setting) {
		// Replaces the whole settings object, whereas changeTxtTheme keeps it and copies the
		// layout in through changeLayout; both fire the theme event.
		this.setting = setting;
		fireChangeThemeEvent(null);
	}

	protected void changeTxtTheme(ViewerSetting setting) {
		this.setting.changeLayout(setting);
		fireChangeThemeEvent(null);
	}

	public void onTimer(int timerID) {
		if (isOpen()) {
			doc.onTimer(timerID);
		}
	}

	public TimerTask createTimerTask(long delay, long period, IKJViewerTimerTaskCallback callback) {
		return null;
	}

    /*
     * 翻页时的音频
     */
    public void turnPageSoundPlay() {

    }

    public boolean viewerCmdIsEnable(int cmdArg) {
        boolean ret = false;
        // A fixed set of commands is always enabled. Back (124) and forward (123) depend on the
        // navigation stack, but only for HTML documents (type 2). Every other command is left to
        // the open document, and is false when none is open.
        switch (cmdArg) {
            case 102:
            case 107:
            case 109:
            case 110:
            case 113:
            case 119:
            case 120:
            case 125:
            case 127:
                ret = true;
                break;
            case 124: // 后退
                ret = getDocType() == 2 ? naviStack.canBack() : false;
                break;
            case 123: // 前进
                ret = getDocType() == 2 ? naviStack.canFront() : false;
                break;
            default:
                ret = isOpen() && doc.viewerCmdIsEnable(cmdArg);
                break;
        }
        return ret;
    }

    public boolean onViewerCmd(int cmd) {
		// The owner goes first, then the open document, then this viewer's own back, forward and
		// full-screen handling; the first to return true ends the chain.
		if (owner != null)
			if (owner.onViewerCmd(cmd))
				return true;
		if (isOpen()) {
			if (doc.onViewerCmd(cmd))
				return true;
		}
		switch (cmd) {
		case 124: // 后退
			onCmd_NavigateBack();
			break;
		case 123: // 前进
			onCmd_NavigateFront();
			break;
		case 120: // 全屏切换
			setFullScreen(!setting.isFullScreenMode());
			break;
		default:
			return false;
		}
		return true;
	}

	public boolean onCmd_NavigateBack() {
		boolean go = false;
		// The current position is pushed first, and nothing happens when no document is open. The
		// stack moves only after the target has opened, so a failed open leaves it in place and
		// fires the navigation-failed event.
		if (saveCurNavigationInfo(false)) {
			BookUrl url = naviStack.getBack();
			if (url != null && openFileImpl(url.url, url.lastReadBmc)) {
				// success is passed as true because openFileImpl already succeeded; action 124
				// makes aniRefresh hand the refresh to the owner.
				onPostOpenFile(url.url, true, 124);
				naviStack.goBack();
				go = true;
			}
		}
		if (!go)
			fireNavigationFailedEvent(null);
		return go;
	}

	public boolean onCmd_NavigateFront() {
		boolean go = false;
		if (saveCurNavigationInfo(false)) {
			BookUrl url = naviStack.getFront();
			if (url != null && openFileImpl(url.url, url.lastReadBmc)) {
				// Mirrors onCmd_NavigateBack, using the forward entry and action 123.
				onPostOpenFile(url.url, true, 123);
				naviStack.goFront();
				go = true;
			}
		}
		if (!go) {
			fireNavigationFailedEvent(null);
		}
		return go;
	}

	protected boolean saveCurNavigationInfo(boolean replace) {
		// Returns true whenever a document is open, even when nothing was pushed because the
		// bookmark is null or the stack was recycled; the navigation commands go ahead on that
		// result.
		if (isOpen()) {
			BookUrl bookUrl = new BookUrl();
			bookUrl.url = (String) doc.getFullPath();
			bookUrl.lastReadBmc = doc.getBookmark();
			// recycle() 之后堆栈为空
			if (bookUrl.lastReadBmc != null && naviStack != null) {
				naviStack.push(bookUrl, replace);
			}
			return true;
		}
		return false;
	}

	public void fireAniRefreshEvent(boolean isPlay) {
		// The same args object is sent on every call, with only isPlay updated.
		aniRefreshEventArgs.isPlay = isPlay;
		super.fireAniRefreshEvent(aniRefreshEventArgs);
	}
}
