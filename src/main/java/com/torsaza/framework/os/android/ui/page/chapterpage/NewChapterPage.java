/*
 * Shows an online book's chapter list in pages of PAGE_COUNT rows, with a page drop-down and
 * pull-up loading of the next page, and records which chapter the user taps. Each page is read
 * first from the local store through ApplicationInfo.loadVolums, and is requested from the server
 * only when getFromInternet judges the local rows incomplete; server pages are written back to the
 * store on a background thread. startTemp, startIndex and firstStartIndex hold 1-based page starts
 * shared by every loading path, and each adapter refresh is posted through handler. A tapped
 * chapter is opened either from its offline copy or after a key request, and setResult then
 * reports it.
 */
package com.torsaza.framework.os.android.ui.page.chapterpage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.format.online.OnlineBookDataReqUtil;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.KeyInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.charge.ChapterKeyCharge;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.DropDownListView;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.BookCacheUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.vicereading.ReadingStopReason;

import java.util.ArrayList;

/**
 * 打开在线文件后，选择章节的页面
 */
public class NewChapterPage extends LinearLayout implements PullToRefreshBase.OnRefreshListener2<ListView>,
        AdapterView.OnItemClickListener, DropDownListView.OnSelectListener {
    public static final String OUTPUT_PARAM_CHAPTERS = "OP_CHAPTERS";
    public static final String OUTPUT_PARAM_CHOOSE = "OP_CHOOSE";// 用户选择的文件
    /**
     * Also used as the page size in the server request and as the row limit of each local read.
     */
    public static final int PAGE_COUNT = 200; // 每页章数

    /**
     * Pull-to-refresh wrapper. The real ListView comes from getRefreshableView(), whose header
     * rows shift tap positions.
     */
    protected PullToRefreshListView listView;
    private DropDownListView dropDownListView;
    protected TextView tv_chapters;
    protected Context mContext;
    protected NBSBookVolumeSet volList;
    /**
     * curSelIndex is the 1-based current chapter and mCount the total. startIndex is the first
     * chapter of the page loaded last, and startTemp is the working start for the next load.
     * firstStartIndex is where the displayed list begins. mBookType is passed on to the adapter.
     */
    protected int curSelIndex, startIndex, mCount, firstStartIndex, mBookType, startTemp;
    /**
     * Bound to the looper of the thread that builds the view, so posted Runnables run there;
     * server callbacks use it to touch the list.
     */
    protected Handler handler = new Handler();
    protected InnerFileInfo selFile;
    protected String bookId, bookName;
    protected NewOnlinePageAdapter adapter;
    /**
     * Both are filled by setCacheInfo and copied onto the tapped chapter's OnlineResourceItem.
     */
    public String dateTime;
    public int cacheflag;
    protected OnChapterListener chapterListener;
    /**
     * Read once when the view is built, unlike the loading paths, which ask nbsApi for the user
     * name again on each load.
     */
    String userId = ApplicationInfo.nbsApi.getUserName();

    public NewChapterPage(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public NewChapterPage(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        initUI();
    }

    public void setOnChapeterListener(OnChapterListener chapterListener) {
        this.chapterListener = chapterListener;
    }

    /**
     * 设置输入参数，该方法最后会调用loadDatas来加载页面数据
     *
     * @param curPos     当前选择位置
     * @param totalCount 总章节
     */
    public void setInputParam(String bookId, int curPos, int totalCount, String title) {
        // Rounds curPos down to the start of its page: curPos 450 gives (449/200)*200+1 = 401, and
        // curPos 200 gives 1. All three page starts begin there.
        this.bookId = bookId;
        bookName = title;
        curSelIndex = curPos;
        startIndex = startTemp = firstStartIndex = ((curSelIndex - 1) / PAGE_COUNT) * PAGE_COUNT + 1;
        mCount = totalCount;
        // A fresh set replaces rows from any earlier book before loading starts.
        volList = new NBSBookVolumeSet();
        loadDatas();
        setTitle(totalCount, false);
    }


    public void loadDatas() {
        refeshChapterFromDB(false);
    }


    /**
     * Inflates into this layout (attachToRoot true), then wires taps, pull-up refresh and page
     * selection back to this object.
     */
    protected void initUI() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.chapter_page_new, this, true);

        setOrientation(LinearLayout.VERTICAL);
        tv_chapters = (TextView) view.findViewById(R.id.tv_chapters);
        listView = (PullToRefreshListView) view.findViewById(R.id.lv_chapter_list);
        dropDownListView = (DropDownListView) view.findViewById(R.id.drop_down_list_view);
        dropDownListView.setOnSelectListener(this);

        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        // Only the pull from the end is enabled, which is why onPullDownToRefresh does nothing.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.getRefreshableView().setFastScrollEnabled(true);
    }

    /**
     * 设置目录筛选按钮是否可见
     */
    public void setChapterSelectVisible(boolean visible) {
        if (visible) {
            dropDownListView.setVisibility(View.VISIBLE);
        } else {
            dropDownListView.setVisibility(View.GONE);
        }
    }


    protected void setAdapter(boolean isLoadMore) {
        // bflag says whether the current chapter falls on the page starting at startIndex. In
        // load-more mode that is the page just appended, not the first page in the list.
        boolean bflag = (curSelIndex >= startIndex && curSelIndex < startIndex + PAGE_COUNT);
        // Turns the 1-based chapter into a 0-based row within its page: 450 gives 50, then 49. A
        // multiple of the page size such as 400 maps to 200, then 199, so it stays on its own
        // page.
        int tempIndex = curSelIndex % PAGE_COUNT == 0 ? PAGE_COUNT : curSelIndex % PAGE_COUNT;
        tempIndex--; // 后面要set选择,这里要判断

        if (adapter == null) {
            adapter = new NewOnlinePageAdapter(mContext, volList, bookId, bookName, bflag, tempIndex);
            adapter.setBookType(mBookType);

            listView.setAdapter(adapter);
        } else {
            adapter.setDatas(volList, bflag, tempIndex);
            adapter.notifyDataSetChanged();
        }

        // A load-more keeps the user's scroll position. A fresh load jumps to the current
        // chapter's row, or to the top when that chapter is on another page.
        if (!isLoadMore) {
            if (bflag) {
                setSelectionItem((curSelIndex - 1) % PAGE_COUNT);
            } else {
                setSelectionItem(0);
            }
        }
        // Always ends the pull-up spinner, including when this call follows a load-more.
        listView.onRefreshComplete();
    }


    /**
     * Builds one range label per page and the label of the current range. With mCount 450 the
     * pages are 1~200, 201~400 and 401~450. Because startIndex is always k*200+1, startIndex/200
     * equals k, the page's 0-based index.
     */
    protected void setTitle(int last, boolean isMoveFirst) {
        tv_chapters.setText("共" + mCount + "章");
        int pageCount = mCount / PAGE_COUNT;
        if (mCount % PAGE_COUNT > 0) {
            pageCount += 1;
        }

        ArrayList<String> items = new ArrayList<String>();
        for (int i = 0; i < pageCount; i++) {
            if (i < pageCount - 1) {
                items.add(Integer.toString(i * PAGE_COUNT + 1) + "~" + Integer.toString((i + 1) * PAGE_COUNT));
            } else {
                items.add(Integer.toString(i * PAGE_COUNT + 1) + "~" + Integer.toString(mCount));
            }
        }
        int cur = startIndex / PAGE_COUNT;
        if (cur < items.size()) {
            // With isMoveFirst the label starts at firstStartIndex so it spans every appended
            // page, e.g. 1~400 after one load-more. The end is the page's full end, except on the
            // last page, where it is the passed last value.
            setDropListData(items, (isMoveFirst ? firstStartIndex : (cur * PAGE_COUNT + 1)) + "~"
                    + ((cur < items.size() - 1) ? Integer.toString((cur + 1) * PAGE_COUNT) : last), cur, false);
        } else {
            // Reached only when startIndex lies past the final page.
            setDropListData(items, firstStartIndex + "~" + last, cur, false);
        }
    }

    protected void setDropListData(ArrayList<String> items, String curValue, int cur, boolean isMoveFirst) {
        if (dropDownListView != null) {
            dropDownListView.setItemsData(items, curValue, cur, isMoveFirst);
        }
    }

    protected void setChapterCount(String countStr) {
        if (tv_chapters != null) {
            tv_chapters.setText(countStr);
        }
    }

    /**
     * 从本地数据库中读取
     */
    private void refeshChapterFromDB(final boolean isLoadMore) {
        // Books with no bookId are not loaded at all, and the list keeps its rows.
        if (StringUtil.isEmpty(bookId)) {
            //当前阅读的不是在线书
            return;
        }

        // Normalises any start to its page boundary: 437 becomes 401. Later requests and the label
        // depend on this.
        startIndex = startTemp = (startTemp - 1) / PAGE_COUNT * PAGE_COUNT + 1;
        if (isLoadMore) {
            NBSBookVolumeSet list = ApplicationInfo.loadVolums(mContext, bookId,
                    ApplicationInfo.nbsApi.getUserName(), startIndex - 1, PAGE_COUNT);
            int addedCount = list.size();
            // End chapter of the page being appended, capped at the total: start 401 with 450
            // chapters gives 450.
            int last = startTemp + PAGE_COUNT - 1;
            if (last > mCount) {
                last = mCount;
            }
            // Local rows are appended only when no server fetch is needed, so a server fetch in
            // load-more mode appends only its own rows.
            if (getFromInternet(addedCount)) {
                // Without a network the spinner is still stopped, so the list does not stay in its
                // refreshing state.
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ToastHelper.show(mContext, R.string.error_100);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.onRefreshComplete();
                        }
                    });
                    return;
                }
                setTitle(last, true);
                refeshChapter(isLoadMore);
            } else {
                // Local rows are appended onto the rows already shown, so the list grows one page
                // per pull.
                for (int i = 0; i < addedCount; i++) {
                    NBSBookVolume myVolume = list.get(i);
                    volList.add(myVolume);
                }
                setTitle(last, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter(isLoadMore);
                    }
                });
            }
        } else {
            NBSBookVolumeSet list = ApplicationInfo.loadVolums(mContext, bookId,
                    ApplicationInfo.nbsApi.getUserName(), startIndex - 1, PAGE_COUNT);
            // In the fresh-load path a missing local result stops the load before any network
            // check.
            if (list == null) {
                return;
            }
            if (getFromInternet(list.size())) {
                if (!AndroidHardware.networkIsAvailable(mContext)) {
                    ToastHelper.show(mContext, R.string.error_100);
                    return;
                }
                refeshChapter(isLoadMore);
            } else {
                // A fresh load replaces the whole list with the local page.
                volList = list;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setAdapter(isLoadMore);
                    }
                });
            }
        }
    }

    /**
     * 从服务器端获取章节目录
     */
    private void refeshChapter(final boolean isLoadMore) {

        final NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object resultObj) {
                // Any other result type is ignored, and the list is left as it was.
                if (resultObj != null && resultObj instanceof NBSBookVolumeSet) {
                    if (isLoadMore) {
                        NBSBookVolumeSet list = (NBSBookVolumeSet) resultObj;
                        int addedCount = list.size();
                        // Recomputes the boundary from startTemp as it stands when the reply
                        // arrives, and moves startIndex to the appended page.
                        startIndex = startTemp = (startTemp - 1) / PAGE_COUNT * PAGE_COUNT + 1;
                        for (int i = 0; i < addedCount; i++) {
                            NBSBookVolume myVolume = list.get(i);
                            volList.add(myVolume);
                        }
                        int last = startTemp + PAGE_COUNT - 1;
                        if (last > mCount) {
                            last = mCount;
                        }
                        setTitle(last, true);
                    } else {
                        // The server page replaces the list when this was a fresh load or a page
                        // change.
                        volList = (NBSBookVolumeSet) resultObj;
                        startIndex = startTemp = (startTemp - 1) / PAGE_COUNT * PAGE_COUNT + 1;
                    }

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            setAdapter(isLoadMore);
                        }
                    });
                    // A separate set filled with the rows present now is handed to the background
                    // insert, which runs off the UI thread. In load-more mode this holds every row
                    // shown, not only the new page.
                    final NBSBookVolumeSet toSave = new NBSBookVolumeSet();
                    toSave.addAll(volList);
                    new Thread() {

                        @Override
                        public void run() {
                            // bookId is read when the thread runs, so it is checked there again.
                            if (!StringUtil.isEmpty(bookId)) {
                                String userId = ApplicationInfo.nbsApi.getUserName();
                                StorageService.instance().insertBoughtChapters(bookId, userId, toSave, true);
                            }
                        }

                    }.start();

                }
            }

            /**
             * 处理在线读书过程中出现的错误
             */
            @Override
            public void onFailed(final NBSError err) {
                // 消息泵更新UI
                handler.post(new Runnable() {
                    // Error display and ending the spinner both touch views, so both run through
                    // the handler.
                    @Override
                    public void run() {
                        showErr(mContext, err);
                        listView.onRefreshComplete();
                    }
                });
            }

        };
        WaitDialog waitDialog = new WaitDialog(mContext, true);

        // The server wants a 1-based page number rather than an offset: startTemp 401 becomes page
        // (400/200)+1 = 3.
        startTemp = (startTemp - 1) / PAGE_COUNT * PAGE_COUNT + 1;
        int index = (startTemp - 1) / PAGE_COUNT + 1;
        String pageno = Integer.toString(index);
        ApplicationInfo.nbsApi.getBookVolumeList(mContext, bookId, null, pageno, Integer.toString(PAGE_COUNT), null,
                null, "true", callback, waitDialog);
    }

    /**
     * Returns true when the local rows for the page at startTemp cannot be the whole page. With
     * 450 chapters, page 1 with 200 rows or page 3 with 50 rows is complete. Page 3 with 30 rows,
     * or any page with 0 rows, needs the server.
     */
    public boolean getFromInternet(int count) {
        if (count == 0) {
            return true;
        }
        int mod = mCount % PAGE_COUNT;
        int maxCount = mCount / PAGE_COUNT;
        if (mod != 0) {
            maxCount++;
        }
        // 这里要判断,startTemp出界时就不用请求网络
        int curCount = (startTemp - 1) / PAGE_COUNT + 1;
        if (count != PAGE_COUNT && !(curCount == maxCount && count == mod)) {
            return true;
        }
        return false;
    }

    /**
     * 设置选择行
     */
    public void setSelectionItem(int index) {
        // Negative indexes are ignored. getChildAt counts only attached child views, so v may be
        // null and the focus request is then skipped.
        if (index >= 0 && listView != null) {
            listView.getRefreshableView().setSelection(index);
            View v = listView.getRefreshableView().getChildAt(index);
            if (v != null) {
                v.requestFocus();
            }

        }
    }

    /**
     * 获取缓存标志
     */
    public void setCacheInfo(KeyInfo keyInfo) {
        // A null keyInfo leaves the last flag and date in place.
        if (keyInfo != null) {
            try {
                boolean isKingRead = (keyInfo.getIvippay() == 1) ? true : false;
                // Order decides the flag: ifl 1 always gives 3. Otherwise a positive vipday gives
                // 2, but only when ivippay is not 1. Every other case gives 1, with a far-off
                // date.
                if (!isKingRead && AppManager.getInstance().getUserInfo() != null
                        && AppManager.getInstance().getUserInfo().vipday > 0 && keyInfo.getIfl() != 1) {
                    // 全本包月
                    cacheflag = 2;
                    dateTime = AppManager.getInstance().getUserInfo().memberUnuselessTime;
                } else if (keyInfo.getIfl() == 1) {
                    // 按时间段阅读
                    cacheflag = 3;
                    dateTime = keyInfo.getIfld();
                } else {
                    // 默认购买本章
                    cacheflag = 1;
                    dateTime = "3000-01-01";
                }
            } catch (Exception e) {
                // Any exception while reading the key or user data falls back to the per-chapter
                // flag.
                cacheflag = 1;
                dateTime = "3000-01-01";
            }
        }

    }

    public void refeshChapterFromDB(int startIndex, boolean isLoadMore) {
        // Sets the raw start, which the private overload then rounds to a page boundary.
        this.startTemp = startIndex;
        refeshChapterFromDB(isLoadMore);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Repeated taps are dropped while JSCatch.isJustClick() reports a recent click.
        if (JSCatch.isJustClick()) {
            return;
        }

        // Tap positions count header rows. Removing one maps the first chapter row back to index
        // 0.
        if (listView.getRefreshableView().getHeaderViewsCount() > 0 && position > 0) {
            position--;
        }
        // Taps past the loaded rows, such as footer rows, do nothing.
        if (position >= volList.size()) {
            return;
        }
        final NBSBookVolume vol = volList.get(position);
        final String selChapId = vol.id;

        // The open document must be a TextDocument whose text file is a KJTextFileKot; the online
        // resource and the cache checks come from that file.
        TextDocument doc = (TextDocument) ApplicationInfo.doc;
        if (doc == null) {
            return;
        }
        final OnlineResource res = ((KJTextFileKot) doc.getITextFile()).getOnlineResource();
        boolean canRead = KOCFileUtil.canOfflineRead(mContext, userId, res.name, res.id, vol.index);
        // Describes the chosen chapter by name and index string; it becomes selFile only once the
        // callback completes.
        final InnerFileInfo curFile = new InnerFileInfo(vol.name, Integer.toString(vol.index),
                (short) 0, true);
        final NBSApiCallback apiCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object resultObj) {


                try {
                    // The offline path calls this with null, which skips the key handling and goes
                    // straight to selecting the chapter.
                    if (resultObj != null && resultObj instanceof KeyInfo && ApplicationInfo.doc != null) {

                        KeyInfo keyInfo = (KeyInfo) resultObj;
                        setCacheInfo(keyInfo);// 获取缓存信息
                        // A missing item is loaded first, so the lookup below can store the cache
                        // flag.
                        if (res.getItem(vol.index) == null) {
                            // Loads the chapter item from the database when the resource does not
                            // hold it yet, so the flag and date below can be stored on it.
                            OnlineBookDataReqUtil.getInstance().queryResourceItemVolueFromDB(res, vol.index);
                        }
                        OnlineResourceItem resTemp = res.getItem(vol.index);
                        if (resTemp != null) {
                            resTemp.flag = cacheflag;
                            resTemp.dateTime = dateTime;
                        }
                        String vok = keyInfo.getVok();

                        // A key whose vok contains "money" marks the chapter as paid, and adds the
                        // book to cloud history on a background thread unless a matching BookUrl
                        // is already there.
                        if (vok != null && vok.indexOf("money") > -1) {
                            //需要购买的章节
                            vol.iscp = 1;
                            String path = (String) ApplicationInfo.doc.getFullPath();
                            final BookUrl bookUrl = new BookUrl(path);
                            bookUrl.lastReadBmc = ApplicationInfo.doc.getBookmark();
                            bookUrl.initTime();
                            if (ApplicationInfo.cloudHistory.find(bookUrl) == null) {
                                new Thread() {

                                    @Override
                                    public void run() {
                                        SyncUtil.addCloudBook(bookUrl, res, mContext, false);
                                    }

                                }.start();
                            }
                        }

                        // Every KeyInfo reply for a resource with an id stores this chapter as
                        // bought, with iscp set to 1.
                        if (!StringUtil.isEmpty(res.id)) {
                            NBSBookVolumeSet list = new NBSBookVolumeSet();

                            // 将用户购买的章节的购买标志设为1
                            vol.iscp = 1;
                            list.add(vol);
                            StorageService.instance().insertBoughtChapters(res.id, userId, list, true);
                        }
                    }
                    // Batch-pay and stop-reason results end here without a selection. Every other
                    // result, null included, selects the chapter and notifies the listener.
                    if (resultObj instanceof NBSChapterBatchPayInfo
                            || resultObj instanceof ReadingStopReason) {
                        return;
                    }
                    selFile = curFile;
                    chapterListener.onFinish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        if (canRead) {
            // Stays true when cprs is not 1 or no stored chapter row exists. It becomes false only
            // when chapterItem is non-null, so chapterItem.flag below is always present.
            boolean iscache = true;
            OnlineResourceItem chapterItem = null;
            if (res.cprs == 1) {
                // 从数据库中读取该章信息
                chapterItem = KOCFileUtil.readChapter(mContext, userId, res.name, res.id, vol.index);
                if (chapterItem != null) {
                    iscache = BookCacheUtil.isOffChapter(mContext, chapterItem);
                }
            }

            // A cached chapter opens with no network call.
            if (iscache) {
                // 已下载
                apiCallback.onFinished(null);
            } else if (!AndroidHardware.networkIsAvailable(mContext)) {
                ApplicationInfo.youNeedToOpenNet(mContext);
            } else {
                SubscribeChapterInfo info = new SubscribeChapterInfo(vol.index, res.id, res.name, selChapId, vol.name);
                info.setMaxCount(res.getItemCount());
                info.setShowCacheTitle(chapterItem.flag);
                ChapterKeyCharge charge = new ChapterKeyCharge(mContext);
                charge.setSubscribeInfo(info);
                charge.downloadCacheKey(apiCallback, false);
            }
        } else if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
        } else {
            // Chapters that cannot be read offline always need a key from the server, and this
            // path passes no cache title flag.
            SubscribeChapterInfo info = new SubscribeChapterInfo(vol.index, res.id, res.name, selChapId, vol.name);
            info.setMaxCount(res.getItemCount());
            ChapterKeyCharge charge = new ChapterKeyCharge(mContext);
            charge.setSubscribeInfo(info);
            charge.downloadCacheKey(apiCallback, false);
        }

    }

    /**
     * Returns Activity.RESULT_OK with the chosen chapter under OUTPUT_PARAM_CHOOSE, or 0 when
     * nothing was chosen, leaving the bundle untouched.
     */
    public int setResult(Bundle rsb) {
        int resultCode = 0;
        if (selFile != null) {
            rsb.putSerializable(OUTPUT_PARAM_CHOOSE, selFile);
            resultCode = Activity.RESULT_OK;
        }
        return resultCode;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Start of the next page: startTemp 201 gives 401, which with 450 chapters is loaded. 401
        // gives 601, which is beyond the total. The > 0 test turns away a sum that overflowed.
        int last = startTemp + PAGE_COUNT;
        if (last <= mCount && last > 0) {
            startTemp = last;
            refeshChapterFromDB(startTemp, true);
        } else {
            // With no next page, the spinner is ended after a second instead of loading.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            }, 1000);
        }
    }

    @Override
    public void onChapterSelect(int index) {
        // The drop-down index is 0-based: page 2 starts at chapter 401. firstStartIndex moves with
        // it so the label starts there, and the list is reloaded rather than appended.
        startTemp = index * PAGE_COUNT + 1;
        firstStartIndex = startTemp;
        refeshChapterFromDB(false);
    }
}
