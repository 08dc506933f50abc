/*
 * Downloads the chapter contents of one book in parallel and merges them with chapters already
 * stored on the device into a single cache file. A caller sets the book and item list with
 * setInital and any option setters, then calls start. start registers the book in a static
 * progress list shared by all instances, may request the bought-chapter list, and opens a
 * temporary file seeded with the chapters already stored. It then submits one DownThread per
 * uncached item to a fixed thread pool. Each thread fetches content with retries, appends it to
 * the temporary file and bumps a shared finished counter. The caller that brings the counter to
 * the item count runs downFinish, which writes a header of successful indices, appends the
 * temporary file, and posts a shelf refresh through the handler.
 */
package com.torsaza.framework.os.android.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.format.online.KOCHeader;
import com.torsaza.framework.model.file.format.online.KOCResource;
import com.torsaza.framework.model.file.format.online.KOCResourceSerializer;
import com.torsaza.framework.model.file.format.online.OnlineResourceFactory;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiExecuter;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance drives one book's download; its instance state is reused by start, downInital,
 * DownThread and downFinish, so each download needs a fresh instance.
 */
public class ChapterDownloadUtil {

    /**
     * Created by the Context constructor on the constructing thread; downFinish posts the shelf
     * refresh and completion callback through it, so they run on that thread's looper.
     */
    private Handler handler;

    /**
     * Upper bound on fetch attempts each DownThread makes for its item before giving up on it.
     */
    protected static final int MAX_RETRY_TIMES = 5;

    protected String bookId;
    protected String bookName;
    /**
     * Stream to the temporary cache file: opened in downInital, appended to by saveItem, then
     * flushed, closed and nulled by downFinish before the file is copied.
     */
    protected OutputStream os;
    /**
     * Cleared by downFinish so that threads still running afterwards neither save, count, nor
     * trigger a second finish.
     */
    private boolean runing = true;
    /**
     * Items done so far (downloaded, failed after retries, or skipped as already present), guarded
     * by this instance's monitor and compared with mMaxProgress to trigger downFinish.
     */
    private Integer finishedCount = new Integer(0);
    /**
     * Chapter indices already written to the temporary file, both the ones copied from the old
     * cache and newly downloaded ones; start skips these, and downFinish writes them into the
     * header.
     */
    private List < Integer > downSuc = new ArrayList < Integer > ();
    private int mProgress = 0;
    /**
     * Item count captured by start before items is cleared, so the finish check does not depend on
     * the list.
     */
    private int mMaxProgress;

    /**
     * Static progress list shared by every instance, holding at most one entry per book id from
     * addToDownBooks plus any "apk" entries; most accessors lock on the class.
     */
    private static ArrayList < DownStepInfo > downSteps;

    private boolean isFlowTips = true;//进度条
    private int tipsId = R.string.search_page_add_download_task;
    /**
     * When set, start skips the bought-chapter request and returns to the home activity, the fetch
     * uses the downloadcprsVolume operation, and the shelf refresh records a download count.
     */
    private boolean withoutCopyRight;// 售前
    private boolean fromReadDownload;//是不是从阅读中心下载的



    /**
     * Items to download; isRange reads it during downInital, and start clears it after submitting
     * work, so a later start call on the same instance returns at once.
     */
    protected List < OnlineResourceItem > items;
    /**
     * Created in downInital; if it is still null afterwards start returns without downloading, and
     * DownThread locks on it to serialize writes to os.
     */
    protected KOCResourceSerializer KOCHelp;
    private KOCResource kocResource;
    /**
     * Taken from the API at construction; setInital overrides it, and it selects the cache file
     * paths.
     */
    protected String userName = ApplicationInfo.nbsApi.getUserName();
    protected INBSApiCallback completeDownCallback;
    private Context mContext;

    public ChapterDownloadUtil() {
    }

    public ChapterDownloadUtil(Context c) {
        mContext = c;
        handler = new Handler();
    }

    /**
     * Must be called before start; the book name is normalized because it is part of the temporary
     * and final file paths.
     */
    public void setInital(String userName, String bid, String bname, List < OnlineResourceItem > items) {
        this.userName = userName;
        this.bookName = OnlineResourceFactory.checkBookName(bname);
        this.bookId = bid;
        this.items = items;
    }

    protected int getAvailableProcessors() {
        // Clamped to at least 1 because Executors.newFixedThreadPool throws
        // IllegalArgumentException for a size below 1.
        int nCPU = Runtime.getRuntime().availableProcessors();
        if (nCPU < 1)
            nCPU = 1;
        return nCPU;
    }

    public void start() {
        if (items == null || items.size() == 0)
            return;
        mMaxProgress = items.size();
        addToDownBooks(mMaxProgress);
        //判断是否需要下载部分章节，用于自动订阅章节的下载
        if (!StringUtil.isEmpty(bookId)) {
            // The last item's index is taken as the highest chapter. For example 150 items ending
            // at index 149 give downloadChapters(149, 200), which requests page 1 of 200 chapters.
            int indexEnd = items.get(items.size() - 1).index;
            if (!withoutCopyRight) {
                if (mMaxProgress <= 200) {//不超过200章时，按200章下载
                    downloadChapters(indexEnd, 200);
                } else {//大于最大自动订阅章节，自动下载指定章节
                    downloadChapters(indexEnd, mMaxProgress);
                }
            }
        }

        // Either a progress-bar start message is sent, or a toast when a tip id is set and the
        // download was not started from reading.
        if (isFlowTips) {
            progressStart();
        } else {
            if (tipsId > 0) {
                if (!fromReadDownload) {
                    Toast.makeText(mContext, tipsId, Toast.LENGTH_LONG).show();
                }
            }
        }

        if (withoutCopyRight) {
            if (!fromReadDownload) {
                ActivityStack.getInstance().popAllActivityUntilCls(Home2Activity.class);
                AppManager.getInstance().isFromSearchWapActivity = true;
            }

        }

        //初始化已下载KOC资源索引的临时文件
        downInital();

        //如果KOC初始化失败，直接返回。
        if (KOCHelp == null)
            return;

        // Pool sized to the CPU count; start does not wait for it, so the download finishes on
        // pool threads.
        ExecutorService exec = Executors.newFixedThreadPool(getAvailableProcessors());
        for (int i = 0; i < mMaxProgress; i++) {
            OnlineResourceItem item = null;
            try {
                item = items.get(i);
            } catch (Exception e) {
                continue;
            }

            // 下载状态 1：下载中
            if (item != null && !item.isCached() && item.getDownLoadState() != 1 && !this.downSuc.contains(item.index)) {
                // Marked as downloading before submission so a repeated pass does not queue the
                // same item twice.
                item.setDownLoadState(1);
                exec.execute(new DownThread(item, mMaxProgress));
            } else {
                if (isFlowTips) {
                    updateProgress(bookId);
                }
                synchronized (this) {
                    this.finishedCount++;
                }
                synchronized (this) {
                    if (runing && this.finishedCount == mMaxProgress) {
                        downFinish(true);
                    }
                }
            }

        }
        // Clears the caller's own list; the submitted threads keep their own item references, and
        // an empty list is what lets downFinish(false) proceed.
        items.clear();
        // Lets queued threads run to completion while refusing new tasks; it does not block.
        exec.shutdown();
    }

    public void setCompleteListener(INBSApiCallback call) {
        completeDownCallback = call;
    }

    public void setFlowTip(boolean isFlow) {
        isFlowTips = isFlow;
    }

    public void setTipsId(int id) {
        tipsId = id;
    }

    public void setCopyRight(boolean copyRight) {
        withoutCopyRight = copyRight;
    }

    public void setFromReadDownload(boolean fromRead) {
        fromReadDownload = fromRead;
    }

    /**
     * 获取已购买的章节列表并保存到本地。
     *
     * @param indexEnd 需要下载的最大章节
     * @param maxPage  每页的章节数
     */
    private void downloadChapters(int indexEnd, int maxPage) {
        String startIndex = null;
        String endIndex = null;

        if (fromReadDownload)
            return;
        final WaitDialog waitDialog = new WaitDialog(mContext, true);
        NBSApiCallback vvpcall = new NBSApiCallback() {

            @Override
            public void onFinished(Object result) {
                if (waitDialog != null && waitDialog.isShowing())
                    waitDialog.hide();
                if (result != null && result instanceof NBSBookVolumeSet) {
                    final NBSBookVolumeSet volList = (NBSBookVolumeSet) result;
                    new Thread() {
                        public void run() {
                            StorageService.instance().insertBoughtChapters(bookId, userName, volList, true);
                        }
                    }.start();
                }

            }

            @Override
            public void onFailed(NBSError info) {
                if (waitDialog != null && waitDialog.isShowing()) waitDialog.hide();
            }
        };
        // p rounds indexEnd down to the first index of its page of maxPage chapters, and startPage
        // is that page's 1-based number. For indexEnd 450 and maxPage 200, p = 449/200*200+1 = 401
        // and startPage = 400/200+1 = 3; endIndex carries the page size.
        int p = ((indexEnd) - 1) / maxPage * maxPage + 1;
        int startPage = (p - 1) / maxPage + 1;
        startIndex = Integer.toString(startPage);
        endIndex = Integer.toString(maxPage);

        ApplicationInfo.nbsApi.getBookVolumeList(mContext, bookId, null, startIndex, endIndex, null, null, "true", vvpcall, waitDialog);
    }


    /**
     * 节点初始化，创建临时缓存文件并写入本地已有的章节
     */
    private void downInital() {
        // Reads the old cache into the fresh temporary file so the merged result keeps earlier
        // chapters; runs before any DownThread exists, so its writes need no lock.
        FileInputStream fis = null;
        try {
            downSuc.clear();

            //初始化已下载的资源列表到内存并加入到成功列表
            int[] range = new int[2];
            // Afterwards range[0] holds the highest and range[1] the lowest index among the items
            // to download.
            getIndexRange(range);
            //获取临时缓存文件和本地KOCResource的缓存文件
            String fileName = KOCFileUtil.getKocTempPath(mContext, userName, bookName);
            File f = new File(fileName);
            KOCHelp = new KOCResourceSerializer();
            String kocFileStr = StorageService.getFullChapterKocFilePath(userName, bookName);
            File kocFile = new File(kocFileStr);
            if (kocFile.exists() == false)
                kocResource = null; // 本地还不存在该本书的kocresource
            else {
                fis = new FileInputStream(kocFile);
                kocResource = KOCHelp.read(fis);
                if (fis != null) {
                    fis.close();
                }
            }

            // Opened without append, so any temporary file left by an earlier run is truncated
            // first.
            os = new FileOutputStream(f, false); // 打开临时缓存文件
            if (os != null && kocResource != null && kocResource.head != null) {
                List < OnlineResourceItem > list = kocResource.list;
                if (list != null)
                    for (int i = 0; i < list.size(); i++) {
                        OnlineResourceItem item = list.get(i);
                        if (item != null) {

                            // For old items inside the requested range, flags from the new item
                            // list are copied onto the stored item before it is rewritten.
                            isRange(item, range);

                            saveItem(item);
                            addSuccess(item);
                        }
                    }

                //这里需要判断下下载的和当前的缓存是否连续
                if (!kocResource.head.isContainSameChapter(range[1], range[0])) {
                    kocResource = null;
                }
                Log.i("dllog", "--------------------下载初始化range：" + range[0] + "," + range[1] + "------------");

            }
        } catch (IOException e) {
            // An I/O failure nulls KOCHelp so start returns without downloading, and removes the
            // book from the progress list; other exceptions are only logged and leave KOCHelp set.
            e.printStackTrace();
            KOCHelp = null;
            removeFromBooks(bookId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //判断一下是否在可用区间
    private void isRange(OnlineResourceItem item, int[] range) {
        // Indices outside [range[1], range[0]] keep their stored flags; with range [120, 100],
        // index 99 returns here untouched.
        if (range[1] > item.index || item.index > range[0]) return; // 不在范围，直接返回

        for (int i = 0; i < this.items.size(); i++) {
            OnlineResourceItem item1 = items.get(i);
            if (item1 != null) {
                if (item1.index == item.index) {

                    //应该将以前的标记复制过来
                    item.flag = item1.flag;
                    item.dateTime = item1.dateTime;
                    return;
                }
            }
        }
    }

    /**
     * Returns false without writing when KOCHelp is null; DownThread calls it while holding the
     * KOCHelp lock because all items share one stream.
     */
    protected boolean saveItem(OnlineResourceItem item) {
        if (KOCHelp != null)
            return KOCHelp.writeItem(os, item);
        else
            return false;
    }

    /**
     * Locks the list itself rather than the instance, so it does not contend with the
     * finishedCount lock.
     */
    private void addSuccess(OnlineResourceItem item) {
        synchronized (downSuc) {
            this.downSuc.add(item.index);
        }
    }

    /**
     * 完成一个目录下载
     *
     * @param isOnline 为true时不检查剩余项目，直接完成
     */
    private void downFinish(boolean isOnline) {
        // Callers here pass true; with false it would return unless items is non-null and already
        // empty.
        if ((items == null || items.size() != 0) && isOnline == false)
            return;
        // The book leaves the progress list and runing is cleared before any file work, so late
        // threads stop saving into a stream about to close.
        removeFromBooks(bookId);
        runing = false;
        FileOutputStream os2 = null;
        FileInputStream fis = null;

        //下载完成后，需要进一步处理，将整个kin缓存文件保存到指定的位置，并保存和游标的映射关系
        kocResource = null;
        try {
            // The temporary stream is closed first so every written item is on disk before the
            // file is read back below.
            if (os != null) {
                os.flush();
                os.close();
                os = null;
            }
            //将临时文件的缓存数据保存到指定的kin缓存文件中
            String kocFileStr = StorageService.getFullChapterKocFilePath(userName, bookName);
            File f = new File(kocFileStr);
            os2 = new FileOutputStream(f, false);
            //将缓存的游标索引带入到kin缓存文件头中
            StringBuffer suckoc = new StringBuffer();
            // Joins the indices with commas and no trailing comma; downSuc [3, 4, 7] becomes
            // "3,4,7".
            int ss = downSuc.size();
            for (int i = 0; i < ss; i++) {
                if (i < ss - 1)
                    suckoc.append(downSuc.get(i)).append(',');
                else {//去掉最后一个, 号
                    suckoc.append(downSuc.get(i));
                }
            }
            downSuc.clear();
            // The final file is the header followed by the raw bytes of the temporary file, in
            // that order.
            KOCHelp.writeHeader(os2, userName, bookId, suckoc.toString());

            //将缓存文件中的每节信息都保存到相应的kin文件中去
            String filestr = KOCFileUtil.getKocTempPath(mContext, userName, bookName);
            fis = new FileInputStream(filestr);

            byte[] buffer = new byte[4096];
            int count = 0;
            // read returns -1 at end of file, which ends the copy; each chunk writes only the
            // bytes actually read.
            while ((count = fis.read(buffer)) > -1) {
                os2.write(buffer, 0, count);
            }

            fis.close();

            fis = null;
            // The temporary file is deleted only after a full copy; if an exception is thrown
            // earlier it is left on disk.
            FileSystem.deleteFile(filestr);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (os2 != null) {
                    os2.flush();
                    os2.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Posted rather than called directly because downFinish runs on a pool thread or on
        // start's caller.
        handler.post(new Runnable() {
            @Override
            public void run() {
                downFinishRefreshShelf();

                //如果有缓存完成后再实现的方法，就调用
                if (completeDownCallback != null)
                    completeDownCallback.onFinished(null);
            }
        });
    }

    //更新进度条
    public void updateProgress(String bookName) {
        synchronized (ChapterDownloadUtil.class) {
            if (downSteps == null)
                return;
            DownStepInfo dsi = new DownStepInfo();
            boolean finish = false;
            int index = 0;
            for (index = 0; index < downSteps.size(); index++) {
                dsi = downSteps.get(index);
                if (dsi.bookID.equals(bookName)) {
                    dsi.progress++;
                    break;
                }
            }
            // 未找到时直接返回
            if (index >= downSteps.size())
                return;

            // Above 95 percent a completion message replaces the update. With maxProgress 40,
            // progress 38 gives 95 and still sends an update, while 39 gives 97 and sends
            // completion; the entry stays in the list.
            if (dsi.maxProgress != 0 && (dsi.progress * 100) / dsi.maxProgress > 95) {
                progressComplete();
                finish = true;
            }
            if (!finish && downSteps != null && index < downSteps.size()) {
                downSteps.set(index, dsi);
                if (ApplicationInfo.mprogressHandler != null) {
                    Message msg = ApplicationInfo.mprogressHandler.obtainMessage();
                    msg.obj = dsi;
                    msg.sendToTarget();
                }
            }
        }

    }

    /**
     * A start message always carries state 1 on a fixed scale of 100, independent of the item
     * count.
     */
    private void progressStart() {
        if (ApplicationInfo.mprogressHandler != null) {
            DownStepInfo ds = new DownStepInfo();
            ds.state = 1; // 开始下载
            ds.bookID = bookId;
            ds.maxProgress = 100;
            Message msg = ApplicationInfo.mprogressHandler.obtainMessage();
            msg.obj = ds;
            msg.sendToTarget();
        }
    }


    /**
     * State 3 with progress equal to max tells the progress handler this book is done.
     */
    private void progressComplete() {
        if (ApplicationInfo.mprogressHandler != null) {
            DownStepInfo ds = new DownStepInfo();
            ds.state = 3; // 下载完成
            ds.bookID = bookId;
            ds.maxProgress = 100;
            ds.progress = 100;
            Message msg = ApplicationInfo.mprogressHandler.obtainMessage();
            msg.obj = ds;
            msg.sendToTarget();
        }
    }

    private void downFinishRefreshShelf() {
        // A non-empty bookId must parse as a long here.
        BookNetMark bookNetMark = StringUtil.isEmpty(bookId) ? null
                : StorageService.instance().getBookNetMark(userName, Long.parseLong(bookId));
        if (bookNetMark != null) {
            KOCHeader kocHeader = KOCFileUtil.readKocHeader(ApplicationInfo.nbsApi.getUserName(), this.bookName,
                    String.valueOf(bookNetMark.book_identity));
            int readVolCount = 0;
            // 首先读取原始的kin文件，然后分析它的章节总数
            if (kocHeader != null) {
                // maxIndex is zero-based, so adding one gives a chapter count; 49 becomes 50, then
                // it is capped at vct when that is positive, otherwise at moid.
                readVolCount = kocHeader.maxIndex(String.valueOf(bookNetMark.book_identity)) + 1;

                int totalVolCount = bookNetMark.vct != null && Integer.parseInt(bookNetMark.vct) > 0 ? Integer.parseInt(bookNetMark.vct)
                        : (int) bookNetMark.moid;
                if (readVolCount > totalVolCount) { // 不超过章节总数
                    readVolCount = totalVolCount;
                }
            }
            if (withoutCopyRight && readVolCount != 0) {
                if (readVolCount != 0)
                    StorageService.instance().insertDownCounts(bookId, userName, readVolCount);
                if (ApplicationInfo.nbookShelfPage != null) {
                    ApplicationInfo.nbookShelfPage.refresh();
                }
            } else {
                if (ApplicationInfo.nbookShelfPage != null) ApplicationInfo.nbookShelfPage.refresh();
            }


        }
        // The completion message is sent even when no net mark exists for the book.
        progressComplete();
    }


    /**
     * Fills r[0] with the highest and r[1] with the lowest item index; indices 5, 9, 7 give [9,
     * 5]. With no items the result is [0, 999999], which puts every stored item outside the range.
     */
    private void getIndexRange(int[] r) {
        if (r == null || r.length != 2)
            return;

        int count = items.size();
        int cmaxindex = 0, cminindex = 999999;
        for (int i = 0; i < count; i++) {
            OnlineResourceItem item = items.get(i);
            int index = item.index;
            cmaxindex = cmaxindex < index ? index : cmaxindex;
            cminindex = cminindex > index ? index : cminindex;
        }
        r[0] = cmaxindex;
        r[1] = cminindex;
    }


    // 对于项目内容的请求，调用nbs的接口
    protected void queryResourceItemContent(OnlineResourceItem item, String bid) {
        try {
            HashMap < String, String > header = new HashMap < String, String > (); // get方法的请求头数据
            header.put("User-Agent", "com.torsaza.framework"); // 配置代理信息
            header.put("Cache-Control", "max-age=60"); // 配置是否需要获取缓存信息
            // On Wi-Fi the connection is asked to close after the request.
            if (AndroidHardware.networkIsWifi(ApplicationInfo.appContext))
                header.put("Connection", "Close");

            HashMap < String, String > param = new HashMap < String, String > (); // 客户端请求参数
            param.put("vw", "nml"); // 接口的协议版本
            param.put("vsn", ApplicationInfo.version); // 业务的应用版本
            if (ApplicationInfo.nbsApi.getToken() != null)
                param.put("tk", ApplicationInfo.nbsApi.getToken()); // 用户登录的token信息


            if (withoutCopyRight) {
                param.put("op", "downloadcprsVolume"); // 下载cpr资源文件的接口
            } else {
                param.put("op", "downloadcacheCdn"); // 下载资源文件的接口
            }


            param.put("vid", item.id); // 分卷ID
            param.put("ak", "tkr_android"); // 对应服务器管理中的操作系统
            // Item indices are zero-based, while oid is one-based; index 0 is sent as "1".
            param.put("oid", Integer.toString(item.index + 1)); // oid
            param.put("bid", bid); // 书籍ID


            NBSApiExecuter executer = new NBSApiExecuter(ApplicationInfo.appContext,
                    true); // 执行请求
            NBSApiExecuter.Result result = executer.executeSync(
                    "book", param, header);

            // A result that is not a String throws ClassCastException here, which the catch below
            // turns into state 3.
            JSONObject job = new JSONObject((String) result.result);
            if (job.has("dt")) {
                JSONArray array = job.getJSONArray("dt");
                String path = null;
                if (array.length() > 0) {
                    JSONObject value = (JSONObject) array.get(0);
                    if (value.has("url")) {
                        path = value.getString("url");

                    }
                }

                // 下载状态 2：完成，4：失败，3：异常
                NBSApiExecuter.Result downResult = executer.getSynResultNew(path, null, null);
                if (downResult.isOK()) {
                    item.content = (byte[]) downResult.result;
                    item.setDownLoadState(2);
                } else {
                    item.setDownLoadState(4);
                }

            } else {
                item.setDownLoadState(4);
            }

        } catch (Exception e) {
            item.setDownLoadState(3);
        } catch (Error e) {
            item.setDownLoadState(4);
        }

    }


    //加入下载列表
    public void addToDownBooks(int maxProgress) {
        synchronized (ChapterDownloadUtil.class) {
            if (downSteps == null)
                downSteps = new ArrayList < DownStepInfo > ();
            if (!bookIsDownloading(bookId)) {
                DownStepInfo ds = new DownStepInfo();
                ds.bookID = bookId;
                ds.maxProgress = maxProgress;
                downSteps.add(ds);
            }
        }
    }


    /**
     * Uses the fixed id "apk" and, unlike addToDownBooks, adds a new entry even when one already
     * exists.
     */
    public static synchronized void addAdvertDownLoad(int maxProgress) {
        if (downSteps == null)
            downSteps = new ArrayList < DownStepInfo > ();

        DownStepInfo ds = new DownStepInfo();
        ds.bookID = "apk";
        ds.maxProgress = maxProgress;
        downSteps.add(ds);

    }

    //从下载列表移除
    public static synchronized void removeFromBooks(String bookId) {
        if (downSteps == null)
            return;
        int index = -1;
        int count = downSteps.size();
        for (int i = 0; i < count; i++) {
            if (downSteps.get(i).bookID.equals(bookId)) {
                index = i;
                break;
            }
        }
        if (index > -1)
            downSteps.remove(index);
    }

    /**
     * Same search-and-remove as removeFromBooks: only the first matching entry goes.
     */
    public static synchronized void removeApkDownload(String bookId) {
        if (downSteps == null)
            return;

        int index = -1;
        int count = downSteps.size();
        for (int i = 0; i < count; i++) {
            if (downSteps.get(i).bookID.equals(bookId)) {
                index = i;
                break;
            }
        }
        if (index > -1)
            downSteps.remove(index);
    }

    //判断书是否进入过下载列表
    public static synchronized boolean bookIsDownloading(String bookId) {
        if (downSteps == null)
            return false;
        boolean isDownLoading = false;
        for (DownStepInfo step : downSteps) {
            if (step.bookID.equals(bookId)) {
                isDownLoading = true;
                break;
            }
        }
        return isDownLoading;
    }

    //获取正在下载书的下载情况
    public static synchronized DownStepInfo getDownLoadingInfo(String bookId) {
        if (downSteps == null)
            return null;
        DownStepInfo info = null;
        for (DownStepInfo step : downSteps) {
            if (step.bookID.equals(bookId)) {
                info = step;
                break;
            }
        }
        return info;
    }

    public static synchronized int downBookNums() {
        if (downSteps == null) return 0;
        return downSteps.size();
    }


    /**
     * Returns the shared list itself without locking; callers see later additions and removals.
     */
    public static ArrayList < DownStepInfo > getDownStepInfos() {
        return downSteps;
    }


    /**
     * Run as a task on start's thread pool rather than started as its own thread; it reads the
     * outer instance's fields directly.
     */
    public class DownThread extends Thread {

        OnlineResourceItem mItem;
        private int mMaxCount;

        public DownThread(OnlineResourceItem item, int maxCount) {
            mItem = item;
            mMaxCount = maxCount;
        }

        @Override
        public void run() {
            // Up to MAX_RETRY_TIMES attempts, ending early once content arrives; after runing is
            // cleared the remaining passes do nothing.
            for (int i = 0; i < MAX_RETRY_TIMES; i++) {
                if (runing && mItem.content == null) {
                    queryResourceItemContent(mItem, bookId);
                    if (mItem.content != null)
                        break;
                }
            }

            // All threads append to one shared stream, so saving and recording success happen
            // under the KOCHelp lock.
            synchronized (KOCHelp) {
                if (runing && mItem != null) {
                    if (mItem.content != null) {
                        if (isFlowTips) {
                            updateProgress(bookId);
                        }

                        saveItem(mItem);
                        addSuccess(mItem);
                    } else {
                        // A chapter that failed every retry is marked 6 but still counted in finishedCount,
                        // so one failed chapter does not block the finish.
                        mItem.setDownLoadState(6); // 等待下载
                    }

                    // Counted only while running, so threads finishing after downFinish do not
                    // change the count.
                    synchronized (ChapterDownloadUtil.this) {
                        finishedCount++;
                    }
                }
            }

            // Whichever thread brings finishedCount to mMaxCount calls downFinish; a skipped item in start
            // can do the same.
            synchronized (ChapterDownloadUtil.this) {
                if (runing && finishedCount == mMaxCount) {
                    downFinish(true);
                }
            }
        }
    }

}
