/*
 * Keeps one record per online book, holding its info, its chapter resource, a data-load state and
 * a view state, and drives a chapter from request to display. saveBookInfo registers or refreshes
 * a record and makes it current; preLoadData then reads the first volume's chapter from a local
 * file or, when a token exists, runs a charge check whose callback may start a background download
 * through the shared CacheFileUtil. Load-state changes from the charge and download callbacks go
 * through setDataLoadStatus, where checkViewStatus either forwards them to the viewer callback or
 * drops them. setViewStatus replays the stored load state through checkDataLoadStatus. A record
 * leaves the list once its view is closed and it is neither requesting nor awaiting a retry
 * confirmation, and retries are posted by retry() to a handler on a background thread created by
 * the private constructor.
 */
package com.torsaza.framework.model.file.format.online;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.KeyInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.charge.ChapterKeyCharge;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.CacheFileUtil;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton reached through getInstance; creating it starts the background thread
 * that handles retry messages.
 */
public class BookInfoManager {
    private static final String TAG = "BookInfoManager";

    /**
     * Load states stored per book record; setDataLoadStatus accepts only values from INIT through
     * MAX, so a new state must lie in that range or MAX must move.
     */
    public static final int DATA_LOAD_STATE_INIT = 0;
    public static final int DATA_LOAD_STATE_REQUESTING = 1;
    public static final int DATA_LOAD_STATE_NEED_PAY = 2;
    public static final int DATA_LOAD_STATE_LOADED = 3;
    public static final int DATA_LOAD_STATE_FAILED_CHECK_CHARGE = 4;
    public static final int DATA_LOAD_STATE_FAILED_LOAD_DATA = 5;
    public static final int DATA_LOAD_STATE_CONFIRMING_RETRY = 6;
    public static final int DATA_LOAD_STATE_MAX = DATA_LOAD_STATE_CONFIRMING_RETRY;

    /**
     * View states stored per book record; setViewStatus ignores values outside INIT through MAX.
     */
    public static final int VIEW_STATE_INIT = 0;
    public static final int VIEW_STATE_STARTING = 1;
    public static final int VIEW_STATE_SHOWN = 2;
    public static final int VIEW_STATE_CLOSED = 3;
    public static final int VIEW_STATE_MAX = VIEW_STATE_CLOSED;

    private static final int RETRY_TIMES = 5;
    /**
     * Chapter counts for the public downChapterList: 5 chapters starting at the requested index
     * when the book is in the bookshelf, 2 otherwise.
     */
    private static final int IN_BOOKSHELF_CACHE_CHAPTERS_NUMBER = 5;
    private static final int NOT_IN_BOOKSHELF_CACHE_CHAPTERS_NUMBER = 2;

    /**
     * Message codes for the handler; retry maps FAILED_CHECK_CHARGE to RETRY_CHECK_CHARGE and
     * FAILED_LOAD_DATA to RETRY_LOAD_DATA.
     */
    public static final int RETRY_CHECK_CHARGE = 0;
    public static final int RETRY_LOAD_DATA = 1;
    private static BookInfoManager instance;
    /**
     * Within this class it is only ever assigned false, by initData and by checkAndLoadData when
     * the user has no net mark for the book.
     */
    public boolean existInBookNetMark;
    /**
     * Passed unchanged to updateView whenever a loaded chapter is shown; nothing in this class
     * assigns it.
     */
    public static String filePath;
    /**
     * One value for the whole manager, copied from the last bookInfo given to preLoadData or
     * setViewStatus. When it is 3, the charge check and the multi-chapter cache download are
     * skipped, and checkDataLoaded also accepts a readable offline file.
     */
    private int cprs;

    public static final int DATA_PRELOAD_STATE_START = 1;

    public static final int DATA_PRELOAD_STATE_FINISHED = 2;
    /**
     * Batch pay info from the latest charge result for a book outside the bookshelf;
     * checkViewStatus hands it to needPay, and initData clears it.
     */
    private NBSChapterBatchPayInfo mBookPayinfo;
    private Looper mServiceLooper;
    /**
     * Static, assigned by the constructor; its messages run onHandleMsg on the background looper.
     */
    private static Handler handler;
    /**
     * Outputs of setCacheInfo, read right after it by the charge callback and copied onto the
     * chapter item.
     */
    public int cacheflag;
    public String dateTime;
    /**
     * Set only by preLoadData and used for login checks, charging and offline-file checks, so it
     * stays null until preLoadData runs.
     */
    public Context mContext;
    /**
     * Checked first by getOnlineBookData; checkViewStatus applies view logic only to this record
     * and lets others through.
     */
    private OnlineBookData mCurrentBookData;

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            onHandleMsg(msg);
        }
    }

    /**
     * Shared by all books; each loadContentInBackground call installs a new complete listener on
     * it, and the private downChapterList configures and starts it.
     */
    CacheFileUtil util = new CacheFileUtil();

    /**
     * The first call creates the manager, which also starts its handler thread.
     */
    public static BookInfoManager getInstance() {
        if (instance == null) {
            instance = new BookInfoManager();
        }
        return instance;
    }

    /**
     * Replaces mCurrentBookData with a fresh record in INIT load and view states and clears the
     * pay info; the caller must still set bkInfo and olResource and add the record to the list.
     */
    private void initData() {
        mCurrentBookData = new OnlineBookData();
        mCurrentBookData.dataLoadStatus = DATA_LOAD_STATE_INIT;
        mCurrentBookData.viewStatus = VIEW_STATE_INIT;
        mCurrentBookData.retryTimes = 0;
        mBookPayinfo = null;
        existInBookNetMark = false;// not in bookshelf at first
    }

    /**
     * Every path leaves the chosen record as mCurrentBookData. A stored record whose first volume
     * index differs from the incoming one (say 4 against 7) gets the incoming volume inserted in
     * front and both states reset to INIT. With the same index only the view state resets, so a
     * chapter already LOADED stays loaded.
     */
    public void saveBookInfo(NBSBookInfo bkInfo) {
        // 获取已存在的书籍信息，如果有，做对比
        OnlineBookData olbookDataTemp = getOnlineBookData(bkInfo.id);
        // Unknown book: a fresh record is built and appended under the list lock.
        if (olbookDataTemp == null) {
            initData();
            mCurrentBookData.bkInfo = bkInfo;
            mCurrentBookData.olResource = OnlineResourceFactory.getOnlineResource(bkInfo);
            synchronized (bookDataListLock) {
                mBookDataList.add(mCurrentBookData);
            }
        } else {
            // For this cprs value the stored record becomes current and the incoming info replaces
            // its info and resource. That record is put back into the list, and the
            // chapter comparison below is skipped.
            if (bkInfo.cprs == 3) {
                // Other stored records fall through to the first-volume comparison below.
                if ((!bkInfo.isInBookShelf && !olbookDataTemp.bkInfo.hasCorrecVolumName) || bkInfo.fromCollectBook) {
                    mCurrentBookData = olbookDataTemp;
                    mCurrentBookData.bkInfo = bkInfo;
                    mCurrentBookData.olResource = OnlineResourceFactory.getOnlineResource(bkInfo);
                    synchronized (bookDataListLock) {
                        // removeBook does nothing while any item of the record is downloading;
                        // otherwise the record is taken out and then appended again.
                        removeBook(olbookDataTemp);
                        mBookDataList.add(mCurrentBookData);
                    }
                    return;
                }
            }

            // Both the stored and the incoming info must hold at least one volume, because get(0)
            // is read on each.
            NBSBookVolume olbookDataTempFirst = (NBSBookVolume) olbookDataTemp.bkInfo.vols.get(0);
            int oldbookDataTempf = ((NBSBookVolume) bkInfo.vols.get(0)).index;
            if (olbookDataTempFirst.index != oldbookDataTempf) {
                // 先请求当前章节
                insertRequestChapter(olbookDataTemp, bkInfo);
                // 重置状态
                olbookDataTemp.setDataLoadStatus(DATA_LOAD_STATE_INIT);
                // 重置视图状态
                olbookDataTemp.setViewStatus(VIEW_STATE_INIT);
            } else {
                MLog.d("RESOURCE", " Book already exist, dataloadStatus:" + olbookDataTemp.getDataLoadStatus());
                olbookDataTemp.setViewStatus(VIEW_STATE_INIT);
            }

            // In both branches the stored record, not the incoming info, becomes current; the
            // incoming info only supplies the inserted volume.
            mCurrentBookData = olbookDataTemp;
        }
    }

    /**
     * 获取当前书籍信息
     */
    public NBSBookInfo getCurrentBookInfo() {
        // Null before any saveBookInfo, and after a closed view clears the current record.
        if (mCurrentBookData != null) {
            return mCurrentBookData.bkInfo;
        }
        return null;
    }

    /**
     * 设置书籍支付回调
     */
    public void setPayCallBack(NBSBookInfo bookInfo, NBSApiCallback callback) {
        // The callback is stored on the book's record, and only for a book already saved.
        // checkAndLoadData fires it with null on a file hit and then clears it; the charge
        // callback fires it when it starts a download.
        if (bookInfo == null) {
            MLog.e(TAG, "(setPayCallBack) bookInfo is null");
            return;
        }

        OnlineBookData olBookData = getOnlineBookData(bookInfo.id);
        if (olBookData == null) {
            return;
        }

        olBookData.payCallback = callback;
    }

    /**
     * 预加载当前章节资源，并检查收费
     */
    public void preLoadData(Context context, NBSBookInfo bookInfo) {
        // Context and cprs are stored before the lookup, so they change even when the book is
        // unknown and the method returns early.
        mContext = context;
        OnlineBookData olBookData = getOnlineBookData(bookInfo.id);
        cprs = bookInfo.cprs;
        if (olBookData == null) {
            return;
        }
        checkAndLoadData(context, olBookData, bookInfo);
    }

    /**
     * 处理在线加载数据
     *
     * @param context
     * @param olBookData
     * @param bookInfo
     */
    private void checkAndLoadData(Context context, OnlineBookData olBookData, NBSBookInfo bookInfo) {
        // The chapter index comes from the bookInfo argument's first volume, not from the stored
        // record.
        String username = ApplicationInfo.nbsApi.getUserName(); // 获取用户名
        int index = ((NBSBookVolume) bookInfo.vols.get(0)).index;

        // 当前书籍是否在书架检查
        if (StorageService.instance().getBookNetMark(username,
                Long.parseLong(bookInfo.id)) == null) {
            existInBookNetMark = false;
        }

        // 判断文件是否存在
        if (tryLoadDataFromFile(olBookData, index)) {
            // 状态必须设置为加载已完成
            setDataLoadStatus(bookInfo.id, index, BookInfoManager.DATA_LOAD_STATE_LOADED);
            if (olBookData.payCallback != null) {
                olBookData.payCallback.onFinished(null);
            }
            olBookData.payCallback = null;
        } else {
            // Without a token only ApplicationInfo.logined is called; no charge check or download
            // starts and the load state is left as it was.
            if (ApplicationInfo.nbsApi.getToken() != null) {
                // 判断是否收费
                checkBookChargeOrLoadData(context, bookInfo.id, index);
            } else {
                ApplicationInfo.logined(mContext);
            }
        }
    }

    /**
     * Puts the requested volume at the front of the stored volume list, so later get(0) reads in
     * checkAndLoadData, checkViewStatus and checkBookChargeOrLoadData see it. It also registers a
     * fresh resource item under that volume's index, copying extName only when it is not empty.
     */
    private void insertRequestChapter(OnlineBookData olBookData, NBSBookInfo bookInfo) {
        NBSBookVolume insertVolume = (NBSBookVolume) bookInfo.vols.get(0);
        olBookData.bkInfo.vols.add(0, insertVolume);
        String volumeId = insertVolume.id;
        int volumeIndex = insertVolume.index;
        int purchaseType = insertVolume.purchaseType;
        String volumeName = insertVolume.name;
        OnlineResourceItem insertOlItem = new OnlineResourceItem(volumeId, volumeIndex, purchaseType, volumeName);

        if (StringUtil.isEmpty(insertVolume.extName) == false) {
            insertOlItem.extName = insertVolume.extName;
        }

        olBookData.olResource.setItem(volumeIndex, insertOlItem);
    }

    /**
     * Searches only the list, not mCurrentBookData. The offline check asks for the first volume
     * index plus one: index 4 checks chapter 5.
     */
    public boolean checkDataLoaded(String bookId) {
        OnlineBookData olBookData = findBookDataFromList(bookId);
        if (olBookData != null) {
            if (olBookData.getDataLoadStatus() == DATA_LOAD_STATE_LOADED) {
                return true;
            } else if (cprs == 3 && olBookData.bkInfo.vols.size() > 0) {
                int index = ((NBSBookVolume) olBookData.bkInfo.vols.get(0)).index;
                if (KOCFileUtil.canOfflineRead(mContext, ApplicationInfo.nbsApi.getUserName(),
                        olBookData.olResource.name, olBookData.olResource.id, index + 1)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares ids case-insensitively against the current record first and otherwise scans the
     * list; a null id yields null.
     */
    public OnlineBookData getOnlineBookData(String bookId) {
        // first compare current
        if (mCurrentBookData != null && bookId != null && bookId.equalsIgnoreCase(mCurrentBookData.bkInfo.id)) {
            return mCurrentBookData;
        }
        return findBookDataFromList(bookId);
    }

    /**
     * Linear scan under the list lock; the first case-insensitive id match wins.
     */
    public OnlineBookData findBookDataFromList(String bookId) {
        synchronized (bookDataListLock) {
            // find from list
            int size = mBookDataList.size();
            for (int i = 0; i < size; i++) {
                OnlineBookData olBookData = mBookDataList.get(i);
                if (olBookData.bkInfo.id.equalsIgnoreCase(bookId)) {
                    // this is the request book;
                    return olBookData;
                }
            }
            return null;
        }
    }

    /**
     * Accepts only a non-null, valid item with full content. Its innerFilePath becomes its index
     * as text (index 12 gives "12"), and it replaces whatever item the resource held at that
     * index.
     */
    private boolean tryLoadDataFromFile(OnlineBookData olBookData, int index) {
        String username = ApplicationInfo.nbsApi.getUserName(); // 获取用户名
        OnlineResourceItem olItem = KOCFileUtil.readChapter(ApplicationInfo.appContext, username,
                olBookData.olResource.name, olBookData.olResource.id, index);
        if (olItem != null && !olItem.isInvalid() && olItem.hasFull()) {
            olItem.innerFilePath = Integer.toString(olItem.index);
            olBookData.olResource.setItem(index, olItem);
            return true;
        }
        return false;
    }

    /**
     * With cprs 3 it returns at once and leaves the load state untouched. Otherwise it marks the
     * chapter REQUESTING and asks ChapterKeyCharge for the first volume's key, and the callback
     * below decides between downloading, NEED_PAY and a failure state.
     */
    private void checkBookChargeOrLoadData(Context context, final String bookId, final int index) {
        if (cprs == 3) {
            return;
        }
        final OnlineBookData olBookData = getOnlineBookData(bookId);
        if (olBookData == null) {
            return;
        }
        final NBSBookInfo bookInfo = olBookData.bkInfo;

        NBSApiCallback callback = new NBSApiCallback() {

            @Override
            public void onFinished(Object data) {
                // The item is looked up when the result arrives, so it reflects any setItem made
                // while the request was pending.
                OnlineResourceItem olResourceItem = olBookData.olResource.getItem(index);
                // A null result starts the download directly. A purchaseType 2 item is first given
                // the key "key" plus its id, so it carries a key when loadAndCheckList tests
                // hasKey.
                if (data == null) {
                    if (olBookData.payCallback != null) {
                        olBookData.payCallback.onFinished(data);
                    }
                    // 付费章节，下载前检测章节是key存在，key不存在设置为下载免费章节，key存在更新服务器数据，防止免费变付费修改状态
                    if (null != olResourceItem && olResourceItem.purchaseType == 2) {
                        olResourceItem.setKey("key" + olResourceItem.id);
                    }
                    loadContentInBackground(bookId, index);
                } else {
                    // Batch pay info: a book in the bookshelf downloads anyway, and any other book
                    // keeps the info and goes to NEED_PAY, which checkViewStatus turns into
                    // needPay on a shown view.
                    if (data instanceof NBSChapterBatchPayInfo) {
                        if (bookInfo.isInBookShelf == true) {
                            if (null != olResourceItem && olResourceItem.purchaseType == 2) {
                                olResourceItem.setKey("key" + olResourceItem.id);
                            }
                            loadContentInBackground(bookId, index);
                        } else {
                            mBookPayinfo = (NBSChapterBatchPayInfo) data;
                            setDataLoadStatus(bookId, index, DATA_LOAD_STATE_NEED_PAY);
                        }
                    } else if (data instanceof KeyInfo) {
                        KeyInfo tempKeyInfo = (KeyInfo) data;
                        String vok = tempKeyInfo.getVok();
                        // 根据key设置缓存信息
                        setCacheInfo(tempKeyInfo);
                        if (null != olResourceItem) {
                            olResourceItem.flag = cacheflag;
                            olResourceItem.dateTime = dateTime;
                        }
                        // A vok containing the text is also non-empty, so the download starts
                        // exactly when vok is non-empty; otherwise the state stays at the
                        // REQUESTING set before the request. Any other result type changes
                        // nothing.
                        if (vok.indexOf("money") > -1 || !StringUtil.isEmpty(vok)) {
                            if (olBookData.payCallback != null) {
                                olBookData.payCallback.onFinished(data);
                            }
                            // 付费章节，下载前检测章节是key存在，key不存在设置为下载免费章节，key存在更新服务器数据，防止免费变付费修改状态
                            if (null != olResourceItem && olResourceItem.purchaseType == 2) {
                                olResourceItem.setKey("key" + olResourceItem.id);
                            }
                            loadContentInBackground(bookId, index);
                        }
                    }
                }
            }

            @Override
            public void onFailed(NBSError e) {
                MLog.d(TAG, "----CheckBookCharge failed------");
                setDataLoadStatus(bookId, index, DATA_LOAD_STATE_FAILED_CHECK_CHARGE);
            }
        };

        NBSBookVolume volume = (NBSBookVolume) bookInfo.vols.get(0);
        if (volume != null) {
            // REQUESTING is set before the request, so a shown view gets waitting while the charge
            // runs.
            setDataLoadStatus(bookInfo.id, index, DATA_LOAD_STATE_REQUESTING);// 第一次扣费
            SubscribeChapterInfo sci = new SubscribeChapterInfo(volume.index, bookInfo.id, bookInfo.name, volume.id,
                    volume.name);
            sci.setMaxCount(bookInfo.volumeCount);
            sci.setInBookShelf(bookInfo.isInBookShelf);
            ChapterKeyCharge charge = new ChapterKeyCharge(mContext);
            charge.setSubscribeInfo(sci);
            charge.downloadCacheKey(callback, true);
        }
    }

    /**
     * An ifl of 1 always gives flag 3 with ifld, or the default dateTime string when ifld is null.
     * Otherwise flag 2 with the member time applies only when ivippay is not 1 and the user has
     * vipday above 0; every other case, including any exception, gives flag 1 with the default
     * string. A null keyInfo leaves both fields unchanged. Example: ivippay 0, vipday 10, ifl 0
     * gives flag 2.
     */
    public void setCacheInfo(KeyInfo tempKeyInfo) {
        if (tempKeyInfo != null) {
            try {
                int ivippay = 0;

                if (tempKeyInfo.getIvippay() == 1) {
                    ivippay = 1;
                }
                if (ivippay == 0) {
                    if (AppManager.getInstance().getUserInfo() != null
                            && AppManager.getInstance().getUserInfo().vipday > 0) {
                        if (tempKeyInfo.getIfl() == 1) {
                            cacheflag = 3;
                            dateTime = tempKeyInfo.getIfld() == null ? "3000-01-01" : tempKeyInfo.getIfld();
                        } else {
                            cacheflag = 2;
                            dateTime = AppManager.getInstance().getUserInfo().memberUnuselessTime;
                        }

                    } else {
                        if (tempKeyInfo.getIfl() == 1) {
                            cacheflag = 3;
                            dateTime = tempKeyInfo.getIfld() == null ? "3000-01-01" : tempKeyInfo.getIfld();
                        } else {
                            cacheflag = 1;
                            dateTime = "3000-01-01";
                        }
                    }
                } else {
                    if (tempKeyInfo.getIfl() == 1) {
                        cacheflag = 3;
                        dateTime = tempKeyInfo.getIfld() == null ? "3000-01-01" : tempKeyInfo.getIfld();
                    } else {
                        cacheflag = 1;
                        dateTime = "3000-01-01";
                    }

                }
            } catch (Exception e) {
                cacheflag = 1;
                dateTime = "3000-01-01";
            }
        }

    }

    public OnlineResource getCurrentOnlineResource() {
        if (mCurrentBookData != null) {
            return mCurrentBookData.olResource;
        }
        return null;
    }

    /**
     * 后台下载章节内容，并监听下载结果
     *
     * @param bookId
     * @param index  chapter index
     */
    public void loadContentInBackground(String bookId, final int index) {
        final OnlineBookData olBookData = getOnlineBookData(bookId);
        if (olBookData == null) {
            return;
        }

        final String bookName = olBookData.olResource.name;

        util.setCompleteListener(new NBSApiCallback() {

            @Override
            public void onFinished(Object data) {
                if (data != null) {
                    setDataLoadStatus(bookId, index, DATA_LOAD_STATE_LOADED);
                }
            }

            @Override
            public void onFailed(NBSError e) {
                setDataLoadStatus(bookId, index, DATA_LOAD_STATE_FAILED_LOAD_DATA);
            }
        });

        // The download of a single chapter, count 1, runs on a new thread and only when logined
        // returns true; otherwise nothing starts and the state stays as it was.
        if (ApplicationInfo.logined(mContext)) {
            new Thread() {
                public void run() {
                    downChapterList(olBookData.olResource, bookId, bookName, 1, index);
                }
            }.start();
        }
    }

    /**
     * Out-of-range values are ignored. checkViewStatus may also block the change, either for
     * another chapter of the current book or after it has already moved a failure to
     * CONFIRMING_RETRY.
     */
    public void setDataLoadStatus(String bookId, int index, int status) {
        OnlineBookData olBookData = getOnlineBookData(bookId);
        if (olBookData == null) {
            MLog.e(TAG, "(setDataLoadStatus) olBookData is null");
            return;
        }

        if (status >= DATA_LOAD_STATE_INIT && status <= DATA_LOAD_STATE_MAX) {
            if (checkViewStatus(olBookData, index, status)) {
                olBookData.setDataLoadStatus(status);
            }
        }
    }

    /**
     * 设置书籍视图加载状态
     */
    public void setViewStatus(NBSBookInfo bookInfo, int viewStatus) {
        if (bookInfo == null) {
            MLog.e(TAG, "(setViewStatus) bookInfo is null");
            return;
        }
        cprs = bookInfo.cprs;
        OnlineBookData olBookData = getOnlineBookData(bookInfo.id);
        if (olBookData == null) {
            return;
        }
        if (viewStatus >= VIEW_STATE_INIT && viewStatus <= VIEW_STATE_MAX) {
            olBookData.setViewStatus(viewStatus);
            MLog.d(TAG, "Set book:" + bookInfo.name + " viewstatus to:" + viewStatus + "(dataloadstatus:"
                    + olBookData.getDataLoadStatus() + ")");
            checkDataLoadStatus(olBookData, viewStatus);
        }
    }

    /**
     * Requires a record already saved for this id, since the lookup result is used directly.
     */
    public void setViewCallback(NBSBookInfo bookInfo, IViewerCallback callback) {
        if (bookInfo == null) {
            MLog.e(TAG, "(setViewCallback) bookInfo is null");
            return;
        }

        OnlineBookData data = getOnlineBookData(bookInfo.id);
        data.viewCallback = callback;
    }

    /**
     * A record with an item still downloading stays in the list even when its view is closed.
     */
    public void removeBook(final OnlineBookData olBookData) {
        if (!olBookData.olResource.hasItemInDownloading()) {
            synchronized (bookDataListLock) {
                MLog.d("RESOURCE", "----------------remove book:" + olBookData.bkInfo.name + " from list, set to null -------------");
                mBookDataList.remove(olBookData);
            }
        }
    }

    /**
     * Runs on the handler thread. The book id is rebuilt as the decimal text of arg1 (1024 gives
     * "1024"), so only numeric ids find their record, and unknown ids are ignored.
     */
    private void onHandleMsg(Message msg) {
        String bookId = "" + msg.arg1;
        int index = msg.arg2;

        OnlineBookData olBookData = getInstance().getOnlineBookData(bookId);
        if (olBookData == null) {
            return;
        }

        switch (msg.what) {
            case RETRY_CHECK_CHARGE: {
                checkBookChargeOrLoadData(ApplicationInfo.torsazaApp, bookId, index);
                break;
            }
            case RETRY_LOAD_DATA: {
                loadContentInBackground(bookId, index);
                break;
            }
        }

    }

    /**
     * Only the two failure states post a message; any other state is ignored. The work then runs
     * on the background looper, not on the caller's thread.
     */
    public void retry(int bookId, int index, int reTryState) {

        if (reTryState == DATA_LOAD_STATE_FAILED_CHECK_CHARGE) {
            Message msg = handler.obtainMessage(RETRY_CHECK_CHARGE, bookId, index);
            handler.sendMessage(msg);
        } else if (reTryState == DATA_LOAD_STATE_FAILED_LOAD_DATA) {
            Message msg = handler.obtainMessage(RETRY_LOAD_DATA, bookId, index);
            handler.sendMessage(msg);
        }
    }

    /**
     * Returns whether the caller should store the new load state. Records other than the current
     * one always pass. For the current record, a state for any chapter other than its first
     * volume's index is dropped. The view state then picks the viewer callback to fire.
     */
    private boolean checkViewStatus(OnlineBookData olBookData, int index, int dataLoadStatus) {
        MLog.d(TAG, "******start checkViewStatus(chapter:" + index + ")***************");
        if (mCurrentBookData == null || olBookData != mCurrentBookData) {
            return true;
        }

        // 检查是否是当前所要看的章节
        if (mCurrentBookData != null) {
            int cChapterId = ((NBSBookVolume) mCurrentBookData.bkInfo.vols.get(0)).index;
            if (index != cChapterId) {
                return false;
            }
        }

        int viewStatus = olBookData.getViewStatus();

        switch (viewStatus) {
            case VIEW_STATE_INIT: {
                MLog.d(TAG, "-----View state is VIEW_STATE_INIT ------");
                // 等待状态
            }
            break;

            case VIEW_STATE_STARTING: {
                MLog.d(TAG, "-----View state is VIEW_STATE_STARTING ------");
                // 加载waitting
            }
            break;

            // On a shown view a failure is reported once and stored as CONFIRMING_RETRY. Returning
            // false stops setDataLoadStatus from overwriting that with the failure state.
            case VIEW_STATE_SHOWN: {
                // 如果收费点了向服务器执行扣费操作失败
                if (dataLoadStatus == DATA_LOAD_STATE_FAILED_CHECK_CHARGE) {
                    MLog.d(TAG,
                            "-----View state is VIEW_STATE_SHOWN, data load state is DATA_LOAD_STATE_FAILED_CHECK_CHARGE call dataLoadFailed ------");
                    if (olBookData.viewCallback != null) {
                        olBookData.viewCallback.dataLoadFailed(olBookData.bkInfo, DATA_LOAD_STATE_FAILED_CHECK_CHARGE);
                    }
                    olBookData.setDataLoadStatus(DATA_LOAD_STATE_CONFIRMING_RETRY);
                    return false;
                }
                // 章节下载失败
                else if (dataLoadStatus == DATA_LOAD_STATE_FAILED_LOAD_DATA) {
                    MLog.d(TAG,
                            "-----View state is VIEW_STATE_SHOWN, data load state is DATA_LOAD_STATE_FAILED_LOAD_DATA call dataLoadFailed ------");
                    if (olBookData.viewCallback != null) {
                        olBookData.viewCallback.dataLoadFailed(olBookData.bkInfo, DATA_LOAD_STATE_FAILED_LOAD_DATA);
                    }
                    olBookData.setDataLoadStatus(DATA_LOAD_STATE_CONFIRMING_RETRY);
                    return false;
                } else if (dataLoadStatus == DATA_LOAD_STATE_REQUESTING) {
                    MLog.d(TAG, "-----View state is VIEW_STATE_SHOWN show waitting dialog ------");
                    // 阅读器加载等待框
                    if (olBookData.viewCallback != null) {
                        olBookData.viewCallback.waitting();
                    }
                } else if (dataLoadStatus == DATA_LOAD_STATE_NEED_PAY) {
                    // 需要付费
                    if (olBookData.viewCallback != null) {
                        olBookData.viewCallback.needPay(olBookData.bkInfo, mBookPayinfo);
                    }
                } // 关闭waitting
                else if (dataLoadStatus == DATA_LOAD_STATE_LOADED
                        && (olBookData.viewCallback != null)) {
                    // 在阅读中开启线程加载资源时如果已经加载完成则
                    // 直接updateView 取消最近在看loading框
                    olBookData.viewCallback.updateView(filePath);
                }
            }
            break;

            // A closed view drops the record unless a request is running or a retry is awaited.
            // The method still returns true, so the status is stored on the detached record.
            case VIEW_STATE_CLOSED: {
                if (!(dataLoadStatus == DATA_LOAD_STATE_REQUESTING || dataLoadStatus == DATA_LOAD_STATE_CONFIRMING_RETRY)) {
                    MLog.d("RESOURCE", "-----------View has closed remove");
                    removeBook(olBookData);
                    if (olBookData != null) {
                        if (olBookData.bkInfo.id.equalsIgnoreCase(mCurrentBookData.bkInfo.id)) {
                            mCurrentBookData = null;
                            MLog.d("RESOURCE", "-----------------Set mCurrentBookData to null-----------");
                        }
                    }
                }
            }
            break;

        }

        return true;
    }

    /**
     * Works in the opposite direction to checkViewStatus: it runs when the view state changes and
     * acts on the stored load state. NEED_PAY fires nothing here, and failures are reported
     * without moving to CONFIRMING_RETRY.
     */
    private void checkDataLoadStatus(OnlineBookData olBookData, int viewStatus) {
        MLog.d(TAG, "******start checkDataLoadStatus ***************");
        if (olBookData == null) {
            return;
        }

        int dataLoadStatus = olBookData.getDataLoadStatus();
        switch (dataLoadStatus) {
            case DATA_LOAD_STATE_INIT: {
                // 等待状态
            }

            break;
            case DATA_LOAD_STATE_REQUESTING: {
                // 加载waitting
                if (viewStatus == VIEW_STATE_SHOWN && olBookData.viewCallback != null) {
                    olBookData.viewCallback.waitting();
                }
            }
            break;
            case DATA_LOAD_STATE_NEED_PAY: {
                break;
            }

            case DATA_LOAD_STATE_LOADED: {
                // 展示正文;
                if (viewStatus == VIEW_STATE_SHOWN && olBookData.viewCallback != null) {
                    olBookData.viewCallback.updateView(filePath);
                }
            }

            break;

            case DATA_LOAD_STATE_FAILED_CHECK_CHARGE: {
                // 如果收费点了向服务器执行扣费操作失败
                if (viewStatus == VIEW_STATE_SHOWN && olBookData.viewCallback != null) {
                    MLog.d(TAG,
                            "-----View state is VIEW_STATE_SHOWN, data load state is DATA_LOAD_STATE_FAILED_CHECK_CHARGE call dataLoadFailed ------");
                    olBookData.viewCallback.dataLoadFailed(olBookData.bkInfo, DATA_LOAD_STATE_FAILED_CHECK_CHARGE);
                }

            }
            break;

            case DATA_LOAD_STATE_FAILED_LOAD_DATA: {
                // 章节下载失败
                if (viewStatus == VIEW_STATE_SHOWN && olBookData.viewCallback != null) {
                    MLog.d(TAG,
                            "-----View state is VIEW_STATE_SHOWN1, data load state is DATA_LOAD_STATE_FAILED_LOAD_DATA call dataLoadFailed ------");
                    olBookData.viewCallback.dataLoadFailed(olBookData.bkInfo, DATA_LOAD_STATE_FAILED_LOAD_DATA);
                }
            }
            break;
        }

        // Same removal rule as the closed case in checkViewStatus, applied here to any record
        // rather than only the current one.
        if (olBookData.getDataLoadStatus() != DATA_LOAD_STATE_REQUESTING
                && olBookData.getDataLoadStatus() != DATA_LOAD_STATE_CONFIRMING_RETRY
                && viewStatus == VIEW_STATE_CLOSED) {
            removeBook(olBookData);
            MLog.d(TAG, "after remove list size:" + mBookDataList.size());

            if (mCurrentBookData != null && olBookData.bkInfo.id.equalsIgnoreCase(mCurrentBookData.bkInfo.id)) {
                mCurrentBookData = null;
                MLog.d(TAG, "-----------------Set mCurrentBookData to null-----------");
            }
        }

    }

    /**
     * Per-book record. The two status fields each have their own lock, while the callbacks and
     * retryTimes are plain fields.
     */
    public class OnlineBookData {
        public NBSBookInfo bkInfo; // 书籍详细信息
        public OnlineResource olResource;

        NBSApiCallback payCallback;
        IViewerCallback viewCallback;
        int retryTimes;

        private int dataLoadStatus;
        private Object dataStatusLock = new Object();
        private int viewStatus;
        private Object viewStatusLock = new Object();

        public int getViewStatus() {
            synchronized (viewStatusLock) {
                return viewStatus;
            }
        }

        public void setViewStatus(int viewStatus) {
            synchronized (viewStatusLock) {
                this.viewStatus = viewStatus;
            }

        }

        public int getDataLoadStatus() {
            synchronized (dataStatusLock) {
                return dataLoadStatus;
            }
        }

        public void setDataLoadStatus(int status) {
            synchronized (dataStatusLock) {
                this.dataLoadStatus = status;
            }

        }
    }

    private List<OnlineBookData> mBookDataList;
    private Object bookDataListLock = new Object();

    /**
     * Private, so creation goes through getInstance.
     */
    private BookInfoManager() {
        mBookDataList = new ArrayList<OnlineBookData>();

        // 10: background thread priority
        HandlerThread serviceThread = new HandlerThread("BookInfoManagerHandlerThread", 10);
        serviceThread.start();

        // getLooper waits until the started thread has prepared its looper, so the handler is
        // bound to a live looper.
        mServiceLooper = serviceThread.getLooper();
        handler = new MyHandler(mServiceLooper);
    }

    /**
     * 下载章节列表
     *
     * @param bookId
     * @param bookName
     * @param index
     */
    public void downChapterList(final String bookId, final String bookName, final int index) {
        if (ApplicationInfo.logined(mContext)) {
            new Thread() {
                public void run() {
                    OnlineBookData olBookData = getOnlineBookData(bookId);
                    if (olBookData != null) {
                        if (olBookData.getViewStatus() != VIEW_STATE_CLOSED || olBookData.bkInfo.isInBookShelf) {
                            // 加入书架缓存5章，非加入缓存2章
                            int cachesize = olBookData.bkInfo.isInBookShelf ? IN_BOOKSHELF_CACHE_CHAPTERS_NUMBER
                                    : NOT_IN_BOOKSHELF_CACHE_CHAPTERS_NUMBER;
                            if (cprs != 3) {
                                downChapterList(olBookData.olResource, bookId, bookName, cachesize, index);
                            }

                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Synchronized on the manager, so the background threads run it one at a time while they
     * reconfigure the shared util. Example: count 2 and index 7 check chapters 7 and 8. When the
     * first scan finds no work, the resource is refilled from the database and scanned again.
     */
    private synchronized void downChapterList(OnlineResource olResource, String bookId, String bookName, int count, int index) {
        MLog.d("DOWNCHAPTERS", "----- start downChapterList(" + index + "~" + (index + count - 1) + ")----------------");
        ArrayList<OnlineResourceItem> itemList = new ArrayList<OnlineResourceItem>();
        if (loadAndCheckList(olResource, count, index, itemList)) {
            if (itemList.size() > 0) {
                String username = ApplicationInfo.nbsApi.getUserName(); // 获取用户名
                util.setInital(username, bookId, bookName, itemList);
                util.start();
            } else {
                // There was work but no downloadable item (each was invalid, cached, keyless, or
                // already downloading), so the chapter counts as loaded.
                setDataLoadStatus(bookId, index, DATA_LOAD_STATE_LOADED);
            }
        } else {
            OnlineBookDataReqUtil.getInstance().queryResourceItemVolueFromDB(olResource, index);
            if (loadAndCheckList(olResource, count, index, itemList)) {

                // After the refill, work with no downloadable item changes no state.
                if (itemList.size() > 0) {
                    String username = ApplicationInfo.nbsApi.getUserName(); // 获取用户名
                    util.setInital(username, bookId, bookName, itemList);
                    util.start();
                }
            } else {
                setDataLoadStatus(bookId, index, DATA_LOAD_STATE_LOADED);
            }
        }
    }

    /**
     * 加载章节， 并检查是否需要下载
     *
     * @return 是否存在需要处理的章节
     */
    private boolean loadAndCheckList(OnlineResource olResource, int count, int index,
                                     List<OnlineResourceItem> itemList) {
        boolean complete = true;
        for (int i = 0; i < count; i++) {
            int chapterIndex = index + i;
            OnlineResourceItem ori = olResource.getItem(chapterIndex);

            if (ori == null || ori.isInvalid() || ori.isCached() || (!ori.isFree() && !ori.hasKey())
                    || ori.getDownLoadState() == 1) {
                if (ori == null) {
                    continue;
                }
                MLog.d("DOWNCHAPTERS", "----- item is null, can not add to list----------------");
                complete = false;
            } else {
                // 检测章节文件是否存在，用来防止重复放入
                if (!KOCFileUtil.canOfflineRead(mContext, ApplicationInfo.nbsApi.getUserName(), olResource.name,
                        olResource.id, chapterIndex)) {
                    MLog.d("DOWNCHAPTERS", "----- add item(" + ori.index + ")----------------");
                    itemList.add(ori);
                    complete = false;
                } else {
                    OnlineResourceItem olResourceItem = KOCFileUtil.readChapter(ApplicationInfo.appContext,
                            ApplicationInfo.nbsApi.getUserName(), olResource.name, olResource.id, chapterIndex);
                    if (olResourceItem == null) {
                        itemList.add(ori);
                        complete = false;
                    }
                }
            }
        }
        return !complete;
    }

    /**
     * Without a current record nothing changes; otherwise both the info's volume count and the
     * resource's item count take the value.
     */
    public void SetWoReadermaxChargeNum(int WoReadermaxChargeNum) {
        if (mCurrentBookData != null) {
            mCurrentBookData.bkInfo.volumeCount = WoReadermaxChargeNum;
            mCurrentBookData.olResource.setItemCount(WoReadermaxChargeNum);
        }
    }

}
