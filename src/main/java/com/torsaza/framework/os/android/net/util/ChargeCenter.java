/*
 * Connects the store's web pages to the native reader: page calls pass JSON or book records, which
 * parseBookInfo turns into one-volume NBSBookInfo objects and routes to reading, chapter purchase,
 * whole-book download, cloud-shelf collection, payment, account and sharing flows. Reading paths
 * end in openRead2, BookshelfOpenReader or openTorsaZaApp, which store the book in the
 * BookInfoManager singleton and launch TorsaZaLauncher with request code 102. Purchases go through
 * the shared ChapterCategoryCharge, which must be given subscribe info and book info before
 * onClickChapterCategory runs. State is shared through static fields, the static reader flag in
 * ThridPartyStaticManger, and _chapternum, which fixBookInfoVolumCount sets and openRead2 later
 * reads. Toasts are posted to a Handler on the context's main looper, so network callbacks on
 * other threads can report to the user.
 */
package com.torsaza.framework.os.android.net.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceFactory;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserProfileManageService;
import com.torsaza.framework.os.android.model.data.ThridPartyBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.charge.BookStoreDownCharge;
import com.torsaza.framework.os.android.net.charge.ChapterCategoryCharge;
import com.torsaza.framework.os.android.net.charge.ChargeRemember;
import com.torsaza.framework.os.android.net.charge.CheckPromotionCharge;
import com.torsaza.framework.os.android.net.charge.OffOnlineDownloadCharge;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.recharge.CallBackWapJSCatch;
import com.torsaza.framework.os.android.net.share.ShareGift;
import com.torsaza.framework.os.android.share.OneShare;
import com.torsaza.framework.os.android.net.recharge.PayInfo;
import com.torsaza.framework.os.android.net.recharge.PaySDk;
import com.torsaza.framework.os.android.net.recharge.sms.ComAutoSms;
import com.torsaza.framework.os.android.net.recharge.sms.SMSChargingActivity;
import com.torsaza.framework.os.android.net.recharge.sms.SMSFormat;
import com.torsaza.framework.os.android.net.recharge.tenpay.TenPayParams;
import com.torsaza.framework.os.android.thirdpartyreader.util.ChareCenterHeReaderManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyChareCenterManger;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.activity.ApplyMemberActivity;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity;
import com.torsaza.framework.os.android.ui.activity.HistoryManageActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.activity.SearchWapActivity;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.activity.UserInfoEditActivity;
import com.torsaza.framework.hd.os.android.ui.activity.UserOSActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.TorsaZaLauncher;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.WholeNetSearchDiaolog;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.CacheManager;
import com.torsaza.framework.os.android.util.IntentActionUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.gardatec.android.oneclickpay.open.IPayCallback;

import java.io.File;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/*****
 * 充值统一管理中心
 ******/
public class ChargeCenter {

    /**
     * Many methods cast this to Activity to launch the reader, show dialogs or start activities
     * for a result, so those paths need an Activity context.
     */
    private Context mContext;
    /**
     * Bound to the context's main looper in the constructor, so showTips and the callbacks that
     * post through it run their toasts on the UI thread whatever thread calls them.
     */
    private Handler handler;
    /**
     * One purchase helper shared by oneChapterRead and downBook; each call overwrites its
     * subscribe info and book info just before onClickChapterCategory, so the last caller's data
     * is what it holds.
     */
    private ChapterCategoryCharge charge;
    /**
     * Used for both promotion submits and the VIP request; SubmitVip installs its refresh callback
     * on it before calling getVip.
     */
    private CheckPromotionCharge promotion;
    /**
     * Batch chapter downloader behind BacthChapterFree and batchWithoutCopyrightChapter;
     * setBookInfos configures it before a batch starts.
     */
    private BookStoreDownCharge bacthDown;
    /* 网文卷 */
    private int _chapternum;
    /**
     * Singleton that handles third-party reader choice and first-charge caching for books with
     * cprs 3.
     */
    private ThridPartyChareCenterManger _chareCenterManger;
    /**
     * Page-side listener set through setWapListener that receives refresh, close, amount input,
     * unbind result and dialog answers; most callers check it for null, but showDlg's buttons need
     * it to be set.
     */
    private WapListener wapListener;
    public static boolean isFirstReadOnlineBook = false;//充值中心第一次打开在线书打点用
    /**
     * Increased by one in openRead2 and oneChapterRead each time a book is opened that is not yet
     * on the cloud shelf; nothing in this class resets it.
     */
    public static int firstReadOnlineBookCount = 0;
    /**
     * Set by perfectComment and also written to the "user_data" preferences, so the id is still
     * available after the market page returns or the process restarts.
     */
    public static String perfect_comment_id;
    /**
     * Request code for the market page started by perfectComment; the result arrives in the
     * hosting Activity's onActivityResult under this code.
     */
    public static final int PERFECT_COMMENT = 8601;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public ChargeCenter(Context context) {
        this.mContext = context;
        // Using getMainLooper rather than the current thread's looper lets a ChargeCenter be built
        // on any thread and still post toasts to the UI thread.
        handler = new Handler(mContext.getMainLooper());
        charge = new ChapterCategoryCharge(context);
        promotion = new CheckPromotionCharge(context);
        bacthDown = new BookStoreDownCharge(context);
        _chareCenterManger = ThridPartyChareCenterManger.getInstance();
    }

    /**
     * @param values
     * @Title OnlineRead
     * @Description 在线阅读：
     * 1、第三方版权的书先选择阅读器
     * 2、打开卷
     */
    public final void OnlineRead(String values) {

        // The JSON holds a "dt" array whose first element describes the book and one volume;
        // parseBookInfo returns null for empty or malformed input.
        NBSBookInfo bookinfo = parseBookInfo(values);

        OnlineRead(bookinfo);
    }

    public final void OnlineRead(NBSBookInfo bookinfo) {
        String userName = ApplicationInfo.nbsApi.getUserName();

        // The user's cloud-shelf entry for this book, or null; selectReaderIn uses its
        // readeraccess to skip the reader choice when one was saved before.
        BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userName, Long.parseLong(bookinfo.id));

        if (bookinfo.cprs == 3) {
            selectReaderIn(bookinfo, bookNetMark);
        } else {
            // The reader flag is static, and fixBookInfoVolumCount reads it, so a value left from
            // an earlier third-party book has to be cleared here.
            ThridPartyStaticManger.setReaderFlag(0);
            openRead2(bookinfo);
        }
    }


    @SuppressLint("NewApi")
    public void selectReaderIn(final NBSBookInfo bookinfo, BookNetMark bm) {
        final WaitDialog waitDialog = new WaitDialog(mContext, true);
        // Without a shelf entry, or with readeraccess 0, no reader has been chosen yet, so the
        // manager is asked to pick one; otherwise the saved readeraccess becomes the current
        // reader flag and the book opens directly.
        if (bm == null || bm.readeraccess == 0) {
            NBSApiCallback inCallback = new NBSApiCallback() {
                public void onFinished(final Object obj) {
                    // A null result means the reader request failed: the wait dialog is hidden and
                    // a failure toast shown; any other result continues in thirdOpenReader.
                    if (obj == null) {
                        waitDialog.hide();
                        Toast.makeText(mContext, "请求服务器失败", Toast.LENGTH_SHORT).show();
                    } else {
                        thirdOpenReader(bookinfo, waitDialog);
                    }
                }
            };
            _chareCenterManger.selectThirdPartyReader(bookinfo, waitDialog, mContext, inCallback);
        } else {
            ThridPartyStaticManger.setReaderFlag(bm.readeraccess);
            openRead2(bookinfo);
        }
    }

    /**
     * Fixes the volume list for the chosen reader before openRead2, so openRead2 sees
     * hasCorrecVolumName and the current _chapternum. For example, a set with 120 chapters makes
     * volumeCount and _chapternum 120, and openRead2 passes 120 to SetWoReadermaxChargeNum.
     */
    private void thirdOpenReader(NBSBookInfo bookinfo, WaitDialog waitDialog) {

        NBSBookInfo book = fixBookInfoVolumCount(bookinfo);

        openRead2(book);

        // The dialog is hidden only after openRead2 has started the reader, and only if it is
        // still showing.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.hide();
        }
    }

    @SuppressLint("NewApi")
    public void selectReaderShelfIn(final Context context, final NBSBookInfo bkinfo, BookNetMark bm, final long bid, final INBSApiCallback shelfCallback, final boolean reload, final WaitDialog waitDialog) {
        // The manager answers with the BookNetMark that now carries the chosen reader; only a
        // BookNetMark result opens the book, but the wait dialog is hidden in every case.
        NBSApiCallback inCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (obj != null && obj instanceof BookNetMark) {
                    BookNetMark bookNetMark = (BookNetMark) obj;
                    BookshelfOpenReader(bookNetMark, bid, shelfCallback, reload);
                }
                if (waitDialog != null && waitDialog.isShowing()) {
                    waitDialog.hide();
                }
            }
        };

        _chareCenterManger.selectThirdPartyReaderShelf(waitDialog, context, bkinfo, bm, inCallback);
    }

    /**
     * @param bookinfo
     * @Title openRead2
     * @Description 打开书籍
     * 1、书已在云书架且从第一卷打开时，走书架打开流程
     * 2、打开书籍
     */
    public void openRead2(NBSBookInfo bookinfo) {
        // Reads the first volume, so the book must have at least one; books from parseBookInfo
        // always carry exactly one.
        String userName = ApplicationInfo.nbsApi.getUserName();
        final NBSBookVolume vol = bookinfo.vols.get(0);
        // A book already on the cloud shelf and requested at volume index 0 opens through
        // BookshelfOpen, which uses the mark's saved oid rather than starting again at the first
        // volume.
        if (StorageService.instance().getBookNetMark(userName, Long.parseLong(bookinfo.id)) != null && vol.index == 0) {
            BookshelfOpen(mContext, Long.parseLong(bookinfo.id), null, false);
            return;
        }
        // existInBookNetMark comes from BookInfoManager; when it is false this open counts as a
        // first online read.
        if (!BookInfoManager.getInstance().existInBookNetMark) {
            isFirstReadOnlineBook = true;
            firstReadOnlineBookCount += 1;
        }
        final NBSBookInfo book = BookInfoManager.getInstance().getCurrentBookInfo();
        // The book is saved and preloaded again only when no book is current, a different book is
        // current, or fixBookInfoVolumCount replaced the volume list; reopening the same unchanged
        // book reuses what is already loaded.
        if (book == null || !book.id.equalsIgnoreCase(bookinfo.id) || bookinfo.hasCorrecVolumName) {
            BookInfoManager.getInstance().saveBookInfo(bookinfo);
            BookInfoManager.getInstance().preLoadData(mContext, bookinfo);
        }
        BookInfoManager.getInstance().setViewStatus(bookinfo, 1);

        // Only third-party books (cprs 3) pass the chapter limit, using _chapternum from the last
        // fixBookInfoVolumCount call.
        if (bookinfo.cprs == 3) {
            BookInfoManager.getInstance().SetWoReadermaxChargeNum(_chapternum);
        }

        openTorsaZaApp(userName, bookinfo, vol);
    }


    //===============充值中心业务===============//

    /*****
     * 充值中心1、单卷格式业务
     ****/
    public final void VolumeRead(String json) {
        MLog.v(json);
        // The page sends the same "dt" JSON as other entry points, and only the first volume is
        // looked at.
        final NBSBookInfo bookInfo = parseBookInfo(json);
        if (bookInfo != null && bookInfo.vols != null && bookInfo.vols.size() > 0) {

            final NBSBookVolume vol = bookInfo.vols.get(0);

            // Volumes of type "cmp" are whole-book items, so they go to the whole-book download
            // flow instead of volume reading.
            if ("cmp".equalsIgnoreCase(vol.bookVolumeType)) {
                WholeRead(json);
                return;
            }

            // openRead2 runs only when BookInfoManager reports that payment and loading finished;
            // a failure falls through to the default NBSApiCallback handling.
            NBSApiCallback mCallback = new NBSApiCallback() {
                public void onFinished(Object arg0) {
                    openRead2(bookInfo);
                }

                public void onFailed(NBSError err) {
                    super.onFailed(err);
                }
            };

            // Saving the book and registering the pay callback come before preLoadData, so the
            // callback that opens the reader is registered before loading starts.
            BookInfoManager.getInstance().saveBookInfo(bookInfo);
            BookInfoManager.getInstance().setPayCallBack(bookInfo, mCallback);
            BookInfoManager.getInstance().preLoadData(mContext, bookInfo);

        }
    }

    /*****
     * 充值中心2、单章业务
     ****/
    public final void oneChapterRead(final NBSBookInfo bookInfo) {
        // A missing book or an empty volume list comes from bad page JSON and is reported as a
        // JSON error.
        if (bookInfo == null || bookInfo.vols == null || bookInfo.vols.size() <= 0) {
            showTips(R.string.json_error_txt);
            return;
        }

        final NBSBookVolume volume = bookInfo.vols.get(0);

        // Without the API object no user name can be read, so the call returns quietly before
        // touching the shelf.
        if (ApplicationInfo.nbsApi == null) {
            return;
        }

        final String userId = ApplicationInfo.nbsApi.getUserName();

        BookNetMark bookNetMark = StorageService.instance().getBookNetMark(userId, Long.parseLong(bookInfo.id));
        // A book not yet on the cloud shelf counts as a first online read, and a bookmark is
        // created from the book info for this user before purchase starts.
        if (bookNetMark == null) {
            isFirstReadOnlineBook = true;
            firstReadOnlineBookCount += 1;
            MLog.v("云书架不存在该书");
            bookInfo.createBookMarkFromBookInfo(mContext, bookInfo, userId, null);
        }

        // Runs after the chapter purchase finishes: it needs external storage and a user name,
        // puts an OnlineResource for this book into CacheManager, then caches the purchased
        // volume.
        final NBSApiCallback inGonlineCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (AndroidHardware.getExternalStoragePath() == null) {
                    showTips(R.string.no_sdcard_txt);
                    return;
                }

                if (StringUtil.isEmpty(userId)) {
                    return;
                }

                OnlineResource onlineResource = OnlineResourceFactory.getOnlineResource(bookInfo);
                CacheManager.getInstance().setOnlineResouce(onlineResource);

                // Caching is keyed by volume.index, which parseBookInfo set to the server oid
                // minus one; an oid of 5 caches index 4.
                CacheManager.getInstance().startCache(volume.index, new NBSApiCallback() {
                    public void onFailed(NBSError err) {
                        super.onFailed(err);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastHelper.show(mContext, "加载失败，请重试");
                            }
                        });
                    }

                    public void onFinished(Object obj) {
                        super.onFinished(obj);

                        OnlineResourceItem item = (OnlineResourceItem) obj;
                        // The reader opens only when a non-null item comes back with download
                        // state 2; any other state leaves the user where they are.
                        if (item != null && item.getDownLoadState() == 2) {
                            openTorsaZaApp(userId, bookInfo, volume);
                        }

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }
                });
            }
        };

        // If volume.id is missing or not numeric, vid stays 0 and vName stays null, so the
        // subscribe info carries "0" as the volume id; for example, id "abc" gives "0" and no
        // name.
        long vid = 0;
        String vName = null;
        try {
            vid = Long.parseLong(volume.id);
            vName = volume.name;
        } catch (Exception e) {

        }

        // A volume already readable offline skips the purchase step entirely and opens after 800
        // ms on the main thread.
        if (KOCFileUtil.canOfflineRead(mContext, userId, bookInfo.name, bookInfo.id, volume.index)) {//本地有该书
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    openTorsaZaApp(userId, bookInfo, volume);
                }
            }, 800);

        } else {
            // The subscribe info gives the chapter index and the book's total volume count, and
            // both it and the book info must be set on the shared helper before
            // onClickChapterCategory reads them.
            SubscribeChapterInfo sciinfo = new SubscribeChapterInfo(volume.index, bookInfo.id, bookInfo.name, String.valueOf(vid), vName);
            sciinfo.setMaxCount(bookInfo.volumeCount);
            charge.setSubscribeInfo(sciinfo);
            charge.setBookInfo(bookInfo);
            charge.onClickChapterCategory(inGonlineCallback);
        }
    }

    /***
     * 打开阅读程序
     */
    private void openTorsaZaApp(String userId, NBSBookInfo bookInfo, NBSBookVolume volume) {
        // The reader file path is the online cache dir, the user name and the book name with
        // ".kot", joined by KJFileUrl.makePath with the volume index; user "u1", book "Book",
        // index 4 builds ".../u1/Book.kot" with "4".
        String onlineCacheDir = StorageService.getOnlineCacheDir();
        String bookName = onlineCacheDir + "/" + userId + "/" + bookInfo.name + ".kot";

        bookName = KJFileUrl.makePath(bookName, Long.toString(volume.index));

        // The context is cast to Activity to launch the reader with request code 102, with the
        // book id parsed as a long.
        TorsaZaLauncher.launch((Activity) mContext, bookName, Long.parseLong(bookInfo.id), 102);

    }

    /*****
     * 充值中心3、整卷业务
     ****/
    public final void WholeRead(String json) {
        MLog.v(json);
        // Any exception, including a null book from bad JSON or an empty volume list, is
        // swallowed, so a malformed request does nothing.
        try {
            NBSBookInfo book = parseBookInfo(json);
            NBSBookVolume vol = book.vols.get(0);
            String epub = vol.extName;
            // Only epub, kea, keb and cbz extensions, compared case-insensitively, continue to the
            // download check; other types are ignored.
            if ("epub".equalsIgnoreCase(epub) || "kea".equalsIgnoreCase(epub) || "keb".equalsIgnoreCase(epub) || "cbz".equalsIgnoreCase(epub))
                checkBookInfo(book, epub);
        } catch (Exception e) {

        }
    }

    /***
     * 检测书籍是否被下载，如果已经下载则弹出提示，否则开始下载
     *
     * @param bookInfo
     * @param ext
     */
    private void checkBookInfo(final NBSBookInfo bookInfo, final String ext) {

        StorageService.instance();
        // If the bookshelf directory does not exist, the method returns without downloading and
        // without telling the user.
        String bookshelfDir = StorageService.getBookShelfDir();

        File dir = new File(bookshelfDir);
        if (!dir.exists())
            return;

        // The local file name is the book name cleaned by formatFileNameStr plus the volume
        // extension; "My Book.v2" with "epub" gives "MyBookv2.epub".
        final String filename = bookshelfDir + "/" + formatFileNameStr(bookInfo.name) + "." + ext;

        File file = new File(filename);

        // An existing file leads to a choice dialog, posted to the main thread because this may
        // run from a page callback thread.
        if (file.exists()) {//该文件存在
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setOpenChoiceDialog(mContext, bookInfo, filename);
                }
            });

        } else {
            // checkAndUpdateBookInfo runs before downBook so the first volume's index matches the
            // shelf mark before the purchase request is built.
            checkAndUpdateBookInfo(bookInfo);
            downBook(bookInfo);
        }
    }

    /**
     * The first button opens the existing file with book id -1 and request code 102; the second
     * refreshes the info and downloads again. The mContext parameter hides the field, so the
     * launch uses ChargeCenter.this.mContext.
     */
    public void setOpenChoiceDialog(Context mContext, final NBSBookInfo bookInfo, final String filename) {
        UIFactory.showConfirmDlg((Activity) mContext, R.string.dialog_txt_whole_book_title, R.string.dialog_txt_whole_book_content, R.string.dialog_txt_open_directly,
                R.string.dialog_txt_re_download, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        TorsaZaLauncher.launch((Activity) ChargeCenter.this.mContext, filename, -1L, 102);
                    }
                }, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        checkAndUpdateBookInfo(bookInfo);
                        downBook(bookInfo);
                    }
                });
    }

    /*****
     * 充值中心3、整卷业务2
     ****/
    public final void WholeRead(NBSBookInfo bookInfo) {
        // Same as the JSON variant without the extension filter or the existing-file check: the
        // record is refreshed from the shelf and passed to downBook.
        bookInfo = checkAndUpdateBookInfo(bookInfo);

        downBook(bookInfo);
    }

    private final String formatFileNameStr(String bookName) {
        // Removes quotes, dots, colons, asterisks, question marks, double quotes, angle brackets,
        // the pipe forms matched by the pattern and all whitespace; "My Book.v2" becomes
        // "MyBookv2".
        bookName = bookName.replaceAll("('|\\.|\\|/|:|\\*|\\?|\"|<|>|\\||\\s)", "");
        int len = bookName.length();
        // Names longer than 255 characters are cut to their first 255, so a 300-character name
        // keeps characters 0 to 254.
        if (len > 255) {
            return bookName.substring(0, 255);
        }
        return bookName;
    }

    /***
     * 更新下载状态和章节
     *
     * @param info
     * @return
     */
    private NBSBookInfo checkAndUpdateBookInfo(NBSBookInfo info) {
        // Only a book with at least one volume is changed; a null book or empty list is returned
        // untouched.
        if (info != null && info.vols != null && info.vols.size() > 0) {
            final String userName = ApplicationInfo.nbsApi.getUserName();
            // The name is cleaned with OnlineResourceFactory.checkBookName so it matches what the
            // shelf and cache use for this book.
            info.name = OnlineResourceFactory.checkBookName(info.name);
            BookNetMark bkmark = StorageService.instance().getBookNetMark(userName, Long.parseLong(info.id));
            // With a shelf mark, a non-empty oid becomes the first volume's index as written ("7"
            // gives 7), an oid that does not parse gives 0, and an empty oid leaves the index as
            // it was; without a mark the index is reset to 0.
            if (bkmark != null) {
                String oid = bkmark.oid;
                if (!StringUtil.isEmpty(oid)) {
                    int index = 0;
                    try {
                        index = Integer.parseInt(oid);
                    } catch (Exception ex) {
                    }
                    ((NBSBookVolume) info.vols.get(0)).index = index;
                }
            } else {
                ((NBSBookVolume) info.vols.get(0)).index = 0;
            }
        }

        return info;
    }

    /****
     * 下载整本书
     */
    private void downBook(final NBSBookInfo bookinfo) {

        // A missing book or an empty volume list is reported as a JSON error before any purchase
        // starts.
        if (bookinfo == null || bookinfo.vols == null || bookinfo.vols.size() <= 0) {
            showTips(R.string.json_error_txt);
            return;
        }
        final NBSBookVolume vol = bookinfo.vols.get(0);
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                // Only the string "ok", in any case, counts as a successful purchase; it shows a
                // tip and downloads the volume on a new thread so the network work stays off the
                // calling thread. Other results are ignored without a message.
                if (obj instanceof String) {
                    String value = (String) obj;
                    if ("ok".equalsIgnoreCase(value)) {
                        showTips(R.string.js_buy_s2);
                        new Thread() {
                            public void run() {
                                ApplicationInfo.nbsApi.downloadBookVol(mContext, bookinfo, vol);
                            }
                        }.start();
                    }
                }
            }
        };

        long vid = 0;
        String vName = null;
        // As in oneChapterRead, a missing or non-numeric volume id leaves vid at 0 and vName null.
        try {
            vid = Long.parseLong(((NBSBookVolume) bookinfo.vols.get(0)).id);
            vName = ((NBSBookVolume) bookinfo.vols.get(0)).name;
        } catch (Exception e) {
        }
        // Whole-book purchases pass -1 as the chapter index where oneChapterRead passes the
        // volume's own index; the total count still comes from volumeCount.
        SubscribeChapterInfo sciinfo = new SubscribeChapterInfo(-1, bookinfo.id, bookinfo.name, String.valueOf(vid), vName);
        sciinfo.setMaxCount(bookinfo.volumeCount);
        charge.setSubscribeInfo(sciinfo);
        charge.setBookInfo(bookinfo);
        charge.onClickChapterCategory(callback);
    }

    /*****
     * 充值中心4、收藏卷业务
     ****/
    public final void CollectBook(String json) {
        MLog.v(json);
        final NBSBookInfo bookinfo = parseBookInfo(json);
        // Bad JSON is reported, but the checks that follow (no API object, no book id, no storage
        // service, no external storage, no user name) return without a message.
        if (bookinfo == null || bookinfo.vols == null || bookinfo.vols.size() <= 0) {
            showTips(R.string.json_error_txt);
            return;
        }

        if (ValueUtil.isEmpty(ApplicationInfo.nbsApi)) {
            return;
        }

        final String userName = ApplicationInfo.nbsApi.getUserName();

        if (StringUtil.isEmpty(bookinfo.id)) {
            return;
        }
        if (StorageService.instance() == null) {
            return;
        }
        BookNetMark bookMark = StorageService.instance().getBookNetMark(userName, Long.parseLong(bookinfo.id));

        // A book already on the cloud shelf only gets a tip saying it is collected; nothing is
        // added again.
        if (bookMark != null) {
            showTips("已收藏，可在书架中阅读");
            return;
        }

        if (AndroidHardware.getExternalStoragePath() == null) {
            return;
        }
        final OnlineResource onResource = OnlineResourceFactory.getOnlineResource(bookinfo);
        if (StringUtil.isEmpty(userName)) {
            return;
        }

        String onlineCacheDir = StorageService.getOnlineCacheDir();
        final String filename = onlineCacheDir + "/" + userName + "/" + bookinfo.name + ".kot";
        // The shelf entry points at chapter "0" of the book's ".kot" cache file, with an empty
        // last-read bookmark and the time set by initTime.
        final BookUrl bookUrl = new BookUrl(KJFileUrl.makePath(filename, "0"));

        bookUrl.lastReadBmc = new BookmarkWithContent();
        bookUrl.initTime();

        // The wait dialog is shown before the shelf request and hidden in the callback whatever
        // the result.
        final WaitDialog dlg = new WaitDialog(mContext, true);
        dlg.setMessage("收藏中...");
        dlg.show();
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                // "1" means the book was added: the shelf is marked for refresh, ordinary books
                // are preloaded, cprs 3 books get their third-party volume list and the
                // fromCollectBook mark, and the book is saved as on the shelf.
                if ("1".equals(obj)) {
                    SyncUtil.getInstance().setIsNeedRefresh(true);
                    showTips("收藏成功，可在书架中阅读");
                    NBSBookInfo book = bookinfo;
                    if (onResource.cprs != 3) {
                        BookInfoManager.getInstance().preLoadData(mContext, bookinfo);
                    } else {
                        book = fixBookInfoVolumCount(bookinfo);
                        book.fromCollectBook = true;
                    }
                    book.isInBookShelf = true;
                    BookInfoManager.getInstance().saveBookInfo(book);
                }
                dlg.hide();
            }
        };
        // The reader flag is cleared first, so unless it changes before the callback runs,
        // fixBookInfoVolumCount in the callback looks up the volume set by heid rather than woid.
        ThridPartyStaticManger.setReaderFlag(0);

        if (bookinfo.cprs == 3) {
            // For cprs 3 books the manager caches the first-charge data before the shelf request
            // goes out.
            _chareCenterManger.cacheThirdPartyFristCharge(bookinfo);
        }

        SyncUtil.addCloudBook("cll", bookUrl, onResource, mContext, true, callback, bookinfo.cv, bookinfo.coid, bookinfo.rwy);

    }

    /*****
     * 充值中心4、收藏卷推荐书业务
     ****/
    public final void CollectRecommendBook(Object obj) {
        // Same steps as CollectBook for a book handed over as a JSONArray, but with no wait dialog
        // and no tips after the parse check; an already collected book returns quietly.
        final NBSBookInfo bookinfo = parseRecommendBookInfo(obj);
        // Only a null volume list is refused here, because parseRecommendBookInfo leaves the list
        // empty when "vs" has no entries.
        if (bookinfo == null || bookinfo.vols == null) {
            showTips(R.string.json_error_txt);
            return;
        }

        if (ValueUtil.isEmpty(ApplicationInfo.nbsApi)) {
            return;
        }

        final String userName = ApplicationInfo.nbsApi.getUserName();

        if (StringUtil.isEmpty(bookinfo.id)) {
            return;
        }
        if (StorageService.instance() == null) {
            return;
        }
        BookNetMark bookMark = StorageService.instance().getBookNetMark(userName, Long.parseLong(bookinfo.id));

        if (bookMark != null) {
            return;
        }

        if (AndroidHardware.getExternalStoragePath() == null) {
            return;
        }
        final OnlineResource onResource = OnlineResourceFactory.getOnlineResource(bookinfo);
        if (StringUtil.isEmpty(userName)) {
            return;
        }

        String onlineCacheDir = StorageService.getOnlineCacheDir();
        final String filename = onlineCacheDir + "/" + userName + "/" + bookinfo.name + ".kot";
        final BookUrl bookUrl = new BookUrl(KJFileUrl.makePath(filename, "0"));

        bookUrl.lastReadBmc = new BookmarkWithContent();
        bookUrl.initTime();

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if ("1".equals(obj)) {
                    SyncUtil.getInstance().setIsNeedRefresh(true);
                    NBSBookInfo book = bookinfo;
                    if (onResource.cprs != 3) {
                        BookInfoManager.getInstance().preLoadData(mContext, bookinfo);
                    } else {
                        book = fixBookInfoVolumCount(bookinfo);
                        book.fromCollectBook = true;
                    }
                    book.isInBookShelf = true;
                    BookInfoManager.getInstance().saveBookInfo(book);
                }
            }
        };
        ThridPartyStaticManger.setReaderFlag(0);

        if (bookinfo.cprs == 3) {
            _chareCenterManger.cacheThirdPartyFristCharge(bookinfo);
        }

        SyncUtil.addCloudBook("cll", bookUrl, onResource, mContext, true, callback, bookinfo.cv, bookinfo.coid, bookinfo.rwy);

    }


    /*****
     * 充值中心5、云书架打开书籍：BookshelfOpen
     ****/
    public void BookshelfOpen(Context context, final long bid, final INBSApiCallback shelfCallback, final boolean reload) {
        String userName = ApplicationInfo.nbsApi.getUserName();
        final BookNetMark bkmark = StorageService.instance().getBookNetMark(userName, bid);
        // Built before the null check but used only when the shelf flow has to ask for a reader.
        WaitDialog waitDialog = new WaitDialog(context, true);
        if (bkmark == null) {
            return;
        }
        ThridPartyStaticManger.setReaderFlag(bkmark.readeraccess);
        // A cprs 2 book with downCount 0 cannot be read from the cache, so it goes to the download
        // page, unless that book is already downloading, which only shows a toast.
        if (bkmark.cprs == 2 && bkmark.downCount == 0) {
            if (ChapterDownloadUtil.bookIsDownloading(String.valueOf(bid))) {
                Toast.makeText(context, R.string.book_in_download, Toast.LENGTH_LONG).show();
                return;
            }
            ThridPartyStaticManger.setReaderFlag(0);
            openDownloadBookPage(context, bkmark);
        } else if (bkmark.cprs == 3) {
            // Offline, a cprs 3 book opens only if the chapter at the mark's oid can be read
            // locally; otherwise the user is asked to turn on the network.
            if (!AndroidHardware.networkIsAvailable(context) && !KOCFileUtil.canOfflineRead(context, userName,
                    bkmark.book_name, String.valueOf(bkmark.book_identity), Integer.parseInt(bkmark.oid))) {
                ApplicationInfo.youNeedToOpenNet(context);
                return;
            }
            NBSBookInfo bkinfo = bkmark.creatNBSBookInfo();
            // A saved readeraccess skips the reader choice; reader flag 2 needs an SMS login
            // first, and the book opens in that login's callback.
            if (bkmark.readeraccess != 0) {
                ThridPartyStaticManger.setReaderFlag(bkmark.readeraccess);
                if (ThridPartyStaticManger.getReaderFlag() == 2) {
                    ChareCenterHeReaderManger.getInstance().sendSmsLongin(mContext, null, new NBSApiCallback() {
                        @Override
                        public void onFinished(Object obj) {
                            BookshelfOpenReader(bkmark, bid, shelfCallback, reload);
                        }
                    });
                } else {
                    BookshelfOpenReader(bkmark, bid, shelfCallback, reload);
                }
            } else {
                selectReaderShelfIn(context, bkinfo, bkmark, bid, shelfCallback, reload, waitDialog);
            }
        } else {
            BookshelfOpenReader(bkmark, bid, shelfCallback, reload);
        }
    }

    /**
     * 云书架打开阅读界面，reload为true时只加载数据不打开阅读器
     */
    public void BookshelfOpenReader(BookNetMark bkmark, long bid, INBSApiCallback callback, boolean reload) {
        String userName = ApplicationInfo.nbsApi.getUserName();
        // A missing oid becomes "0" so the offline check and the file path below can use it as an
        // index.
        if (bkmark.oid == null) {
            bkmark.oid = "0";
        }
        // Offline, the book opens only if the chapter at oid is cached; otherwise the user is
        // asked to turn on the network and the callback is not called.
        if (!AndroidHardware.networkIsAvailable(mContext)) {
            if (!KOCFileUtil.canOfflineRead(mContext, userName, bkmark.book_name, String.valueOf(bkmark.book_identity),
                    Integer.parseInt(bkmark.oid))) {
                ApplicationInfo.youNeedToOpenNet(mContext);
                return;
            }
        }
        String filename = StorageService.getOnlineCacheDir() + "/" + userName + "/" + bkmark.book_name + ".kot";
        // The shelf mark is turned into book info with the third-party volume list applied and
        // marked as on the shelf before it is saved and preloaded.
        NBSBookInfo bkinfo = fixBookInfoVolumCount(bkmark.creatNBSBookInfo());
        if (bkinfo != null) {
            bkinfo.isInBookShelf = true;
        }
        // The static filePath holds the cache file joined with the oid chapter, and the launch
        // below reads it back, so the two steps must not be reordered.
        BookInfoManager.filePath = KJFileUrl.makePath(filename, bkmark.oid);
        BookInfoManager.getInstance().saveBookInfo(bkinfo);
        BookInfoManager.getInstance().preLoadData(mContext, bkinfo);
        // With reload true the data is only prepared and no reader opens; without a user name the
        // method returns before the launch and before the callback.
        if (!reload) {
            if (StringUtil.isEmpty(userName)) {
                return;
            }
            TorsaZaLauncher.launch((Activity) mContext, BookInfoManager.filePath, bid, 102);
        }
        // The caller's callback gets null once loading and, when asked for, the launch have
        // started.
        if (callback != null) {
            callback.onFinished(null);
        }
    }

    /**
     * 打开整本下载的书籍页面
     */
    public static void openDownloadBookPage(Context context, BookNetMark bkmark) {
        // Builds a web search for the book: the name is URL-encoded and the book id added as
        // "bid", so "A B" with id 42 gives "word=A+B&bid=42"; volumeCount is taken from the mark's
        // vct string.
        NBSBookInfo bkinfo = bkmark.creatNBSBookInfo();
        Intent intent = new Intent(context, SearchWapActivity.class);
        String url = "http://m.baidu.com/s?word=" + URLEncoder.encode(bkinfo.name);
        intent.putExtra("IP_WAP_URL", url + "&bid=" + bkinfo.id);
        bkinfo.volumeCount = Integer.parseInt(bkmark.vct);
        SearchWapActivity.setBookInfo(bkinfo);
        context.startActivity(intent);
        // Tells AppManager that the book view should be closed once this page is open.
        AppManager.getInstance().isNeedFinishBookView = true;
    }

    /*****
     * 充值中心6、直充提交促销活动
     ****/

    public final void SubmitPomotion(int p1, int p2, String p3) {
        // Plain promotion submit; FastSubmitPomotion differs only by passing true as the last
        // argument.
        promotion.getPromotion(p1, p2, p3, false);
    }

    public final void FastSubmitPomotion(int p1, int p2, String p3) {
        promotion.getPromotion(p1, p2, p3, true);
    }


    /*****
     * 充值中心7、直充提交会员申请
     ****/

    public final void SubmitVip(int p1, int p2, String p3) {
        // After the VIP request finishes, the page is refreshed if a listener is set.
        NBSApiCallback inCallBack = new NBSApiCallback() {
            public void onFinished(Object obj) {
                if (wapListener != null)
                    wapListener.refreshWap();
            }
        };
        promotion.setCallBack(inCallBack);
        promotion.getVip(p1, p2, p3);
    }

    /*****
     * 充值中心8、充值提交充值界面
     ****/
    public final void SubmitTrade() {
        // Needs an Activity context because recharge casts it to open the store page.
        recharge(mContext);
    }

    /**
     * 充值中心捕捉充值界面充值
     */
    public final void jsCatchRecharge(PayInfo info) {
        // Runs the payment for the order data caught from the recharge page.
        pay(mContext, info);
    }

    /*****
     * 8.1、充值提交充值界面
     ****/
    private final void pay(Context mContext, PayInfo info) {
        // The payment starts only with a positive channel id and a non-empty channel name.
        if (info == null)
            ToastHelper.show(mContext, "json错误");
        if (info != null && info.channalId > 0 && !StringUtil.isEmpty(info.channal)) {
            NBSApiCallback callBack = new NBSApiCallback() {
                @Override
                public void onFinished(Object obj) {
                    // The recharge page is closed only when the order carries atid, dpd and dtm.
                    if (info.atid != null && info.dpd != null && info.dtm != null) {
                        OnlineBookStoreActivity.sendCloseRechargeWap(ChargeCenter.this.mContext);
                    }
                }
            };

            final PaySDk Sdk = new PaySDk(mContext);

            // Channels 2, 3, 5, 6, 7 and 14 are handled and any other id does nothing; only 2, 3
            // and 14 pass the close callback, and 5, 6 and 7 all use SZFPay.
            switch (info.channalId) {
                case 2:        //支付宝快捷支付接口
                    Sdk.AlipaySDKPay(info, callBack);
                    break;
                case 3://财付通wap接口
                    Sdk.TenpayWapPay(info);
                    // This channel registers its callback with CallBackWapJSCatch, where
                    // fastPayNotify finds and calls it when the page reports the result.
                    CallBackWapJSCatch.setCallBack(info, callBack);
                    break;
                case 5:
                    Sdk.SZFPay(info);
                    break;
                case 6:
                    Sdk.SZFPay(info);
                    break;
                case 7://神州付
                    Sdk.SZFPay(info);
                    break;
                case 14://微信
                    // The WXPay call is posted to the main-looper handler so it runs on the UI
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Sdk.WXPay(info, callBack);
                        }
                    });
                    break;
            }
        }
    }

    public static final void recharge(Context context) {

        // Without a login the user goes to the login screen; otherwise any stored pay callback is
        // cleared and the store opens with the user's pay way, request code 10000.
        if (!ApplicationInfo.nbsApi.isLogin()) {
            userLogin(context);
        } else {

            CallBackWapJSCatch.reset();

            String payid = ApplicationInfo.nbsApi.getPayWay(context);
            OnlineBookStoreActivity.open((Activity) context, payid, null, null, 10000);

        }
    }

    /*****
     * 9、充值成功回调
     */
    public final void fastPayNotify(String info) {
        // Reads f, pcid, tid, tpcid and pscid from the page's JSON; f equal to 1 marks a fast
        // payment, and zero ids become null. For {"f":1,"pcid":3,"pscid":0} it sends fast pay
        // true, pcid "3" and pscid null.
        if (StringUtil.isEmpty(info)) {
            return;
        }
        try {
            if (!StringUtil.isEmpty(info)) {
                JSONObject json = new JSONObject(info);
                boolean isfastPay = false;
                if (json.has("f")) {
                    isfastPay = json.getInt("f") == 1 ? true : false;
                }
                int pcid = 0;
                if (json.has("pcid")) {
                    pcid = json.getInt("pcid");
                }
                String atid = null;
                if (json.has("tid")) {
                    atid = json.getString("tid");
                }

                int tpcid = 0;
                if (json.has("tpcid")) {
                    tpcid = json.getInt("tpcid");
                }
                int epcid = 0;
                if (json.has("pscid")) {
                    epcid = json.getInt("pscid");
                }

                String epcidStr = null;
                if (epcid > 0) {
                    epcidStr = Integer.toString(epcid);
                }
                String tpcidStr = null;
                if (tpcid > 0) {
                    tpcidStr = Integer.toString(tpcid);
                }
                ApplicationInfo.nbsApi.SubmitFastPayInfo(mContext, isfastPay, Integer.toString(pcid), atid, epcidStr, tpcidStr, null, null);
            }
        } catch (Exception ex) {

        }
        // The stored callback runs with the stored PayInfo even if the JSON failed to parse, and
        // reset clears both afterwards so it runs once per payment.
        INBSApiCallback callback = CallBackWapJSCatch.getCallBack();
        PayInfo payInfo = CallBackWapJSCatch.getPayInfo();
        if (callback != null) {
            callback.onFinished(payInfo);
        }
        CallBackWapJSCatch.reset();
    }

    /**
     * 关闭充值页面
     */
    public void payClose() {
        if (wapListener != null)
            wapListener.closeWap();
    }

    /**
     * 财付通解除绑定
     */
    public void tenpayCloseBind(final PayInfo info) {
        // Only an order with tpcid 3 calls the SDK to unbind; any other non-null order reports
        // success to the page at once, and a null order does nothing.
        if (info != null && info.tpcid == 3) {
            // new Handler() binds to the calling thread's looper, so this must be called from a
            // thread with a Looper; the SDK's answer is handled on that thread.
            Handler tempHandler = new Handler();

            final Handler handler = tempHandler;

            IPayCallback callBack = new IPayCallback() {
                public void onPayCallback(final String retCode, final String retBundle) {

                    handler.post(new Runnable() {
                        public void run() {
                            // Return code "0" means the unbind worked and the page gets 1; any
                            // other code gives 0 and shows the code and bundle in a toast.
                            if (!retCode.equals("0")) {
                                if (wapListener != null) {
                                    wapListener.closeBind(0);
                                }
                                ToastHelper.show(mContext, "解除绑定失败：返回码： " + retCode + ", " + retBundle);
                            } else {
                                if (wapListener != null) {
                                    wapListener.closeBind(1);
                                }
                                ToastHelper.show(mContext, "解除绑成功");
                            }
                        }
                    });
                }
            };
            PaySDk sdk = new PaySDk(mContext);
            sdk.TenpayCloseBind(TenPayParams.USER_ID, info.user_id, info.bankNo, callBack);
        } else if (info != null && wapListener != null) {
            wapListener.closeBind(1);
        }
    }

    /*****
     * 10、充值中心打开充值输入面板
     ****/
    public final void inputMoney() {
        UIFactory.showInputMoney(mContext, new UIFactory.OnInputMoneyListener() {
            @Override
            public void OnInput(long money) {
                // Amounts below 1 are dropped; others are formatted by StringUtil.toYuan before
                // going to the page.
                if (money < 1) {
                    return;
                }
                if (wapListener != null) {
                    String rmb = StringUtil.toYuan(money);
                    wapListener.wapInput(rmb);
                }
            }
        });
    }

    /**
     * 12、充值中心用户历史
     */
    public static final void userReadHistory(Context context) {
        // The context must be an Activity because of the cast used to start the history page.
        Intent intent = new Intent(context, HistoryManageActivity.class);
        ((Activity) context).startActivity(intent);
    }

    /**
     * 13、充值中心用户注册
     */
    public static final void userLogin(Context context) {
        // The login screen is started for a result with request code 21147, so the hosting
        // Activity receives the login outcome.
        Intent intent = new Intent(context, UserInfoEditActivity.class);
        ((Activity) context).startActivityForResult(intent, 21147);
    }

    /**
     * 15、充值中心用户登出
     */
    public final void UserLoginOut() {
        // Logging out from the page opens the same login screen as UserLogin.
        UserLogin();
    }

    /**
     * 16、充值中心用户登录
     */
    public final void UserLogin() {
        userLogin(mContext);
    }

    /**
     * 17、充值中心用户阅读历史
     */
    public final void UserReadHistory() {
        userReadHistory(mContext);
    }

    /**
     * 18、充值中心用户修改密码
     */
    public final void ChangePassword() {
        // Without an account login the user is sent to log in; otherwise the page intent for type
        // 2 opens, if UserOSActivity returns one.
        if (!ApplicationInfo.nbsApi.isAccountLogin()) {
            UserLogin();
        } else {
            Intent intent = UserOSActivity.getPageIntent(mContext, 2);
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    /*****
     * 19、充值中心后台消息的提示
     ****/

    public final void ShowMessage(String message) {
        // Posted through showTips so page messages appear on the UI thread.
        showTips(message);
    }

    /**
     * 20、充值中心签到
     */
    public final void UserSign() {
        NBSApiCallback userCallback = new NBSApiCallback() {
            public void onFinished(Object obj) {
                // A non-null result is the server's message text and also refreshes the page; a
                // null result or a failure shows the generic error.
                if (obj != null) {
                    showTips((String) obj);
                    if (wapListener != null)
                        wapListener.refreshWap();
                } else {
                    showTips(R.string.js_all_error);
                }
            }

            public void onFailed(NBSError error) {
                showTips(R.string.js_all_error);
            }
        };
        WaitDialog userWaitDialog = new WaitDialog(mContext, true);
        ApplicationInfo.nbsApi.submitUserSign(mContext, userCallback, userWaitDialog);
    }

    /*****
     * 45、充值中心网络设置
     ****/


    public final void OpenNetSeting() {
        // Opens the network settings screen given by IntentActionUtil.
        mContext.startActivity(IntentActionUtil.getNetSetting());
    }

    public final void setWapListener(WapListener wapListener) {
        // Replaces any listener set before; the page callbacks use whichever listener is current
        // when they fire.
        this.wapListener = wapListener;
    }

    /**
     * 显示提示
     */
    private void showTips(final int mesg) {
        // Posting through the main-looper handler lets network callbacks on background threads
        // show toasts.
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastHelper.show(mContext, mesg);
            }
        });
    }

    /**
     * 显示提示
     */
    private void showTips(final String mesg) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                ToastHelper.show(mContext, mesg);
            }
        });
    }

    /***
     * 解析json书籍信息
     *
     * @param ct
     * @return
     */
    private NBSBookInfo parseBookInfo(String ct) {
        // Returns null for empty input, an empty "dt" array or any JSON error; otherwise the book
        // comes from the first "dt" element with exactly one volume.
        NBSBookInfo bookInfo = null;
        try {
            if (!StringUtil.isEmpty(ct)) {
                bookInfo = new NBSBookInfo();
                JSONObject root = new JSONObject(ct);
                JSONArray dt = root.getJSONArray("dt");
                if (dt.length() < 1)
                    return null;
                JSONObject jOb = (JSONObject) dt.getJSONObject(0);

                if (jOb.has("bn")) {
                    bookInfo.name = jOb.getString("bn");
                    // The name is cleaned by checkBookName so it can be used in cache file paths.
                    bookInfo.name = checkBookName(bookInfo.name);

                }
                if (jOb.has("bid")) {
                    bookInfo.id = jOb.getString("bid");
                }

                // Whole-book download is enabled only when iswr is exactly 1.
                if (jOb.has("iswr") && jOb.getInt("iswr") == 1) {
                    bookInfo.supportEntireDownload = true;
                }
                if (jOb.has("wrvd")) {
                    // wrvd is read as an int and kept as a string, so a non-numeric wrvd makes the
                    // whole parse return null.
                    bookInfo.wrvd = Integer.toString(jOb.getInt("wrvd"));
                }
                if (jOb.has("vct")) {
                    bookInfo.volumeCount = jOb.getInt("vct");
                }
                if (jOb.has("vlut")) {
                    bookInfo.itemTimestamp = jOb.getString("vlut");
                }
                if (jOb.has("fm")) {
                    bookInfo.coverUrl = jOb.getString("fm");
                }

                if (jOb.has("uat")) {
                    bookInfo.UnitAmountType = jOb.getString("uat");
                }
                if (jOb.has("cv")) {
                    bookInfo.cv = jOb.getString("cv");
                }
                if (jOb.has("coid")) {
                    bookInfo.coid = jOb.getString("coid");
                }
                if (jOb.has("rwy")) {
                    bookInfo.rwy = jOb.getString("rwy");
                }
                if (jOb.has("woid")) {
                    bookInfo.woid = jOb.getString("woid");
                }
                if (jOb.has("heid")) {
                    bookInfo.heid = jOb.getString("heid");
                }
                if (jOb.has("cheid")) {
                    bookInfo.cheid = jOb.getString("cheid");
                }
                if (jOb.has("cwoid")) {
                    bookInfo.cwoid = jOb.getString("cwoid");
                }
                if (jOb.has("cwochid")) {
                    bookInfo.cwochid = jOb.getString("cwochid");
                }
                if (jOb.has("cprs")) {
                    bookInfo.cprs = jOb.getInt("cprs");
                }

                // One volume is always added, even when none of the volume fields are present, so
                // callers can read vols.get(0).
                bookInfo.vols = new NBSBookVolumeSet();

                NBSBookVolume vol = new NBSBookVolume();

                if (jOb.has("bvt")) {
                    vol.bookVolumeType = jOb.getString("bvt");
                }
                if (jOb.has("vn")) {
                    vol.name = jOb.getString("vn");
                }
                if (jOb.has("ext")) {
                    vol.extName = jOb.getString("ext");
                }
                if (jOb.has("vid")) {
                    vol.id = jOb.getString("vid");
                }
                if (jOb.has("oid")) {
                    // Server oid 1 becomes index 0 and oid 5 becomes 4.
                    vol.index = jOb.getInt("oid") - 1;//服务器的序号从1开始
                }
                if (jOb.has("isc")) {
                    // isc is shifted up by one, so isc 0 gives purchaseType 1.
                    vol.purchaseType = jOb.getInt("isc") + 1;
                }

                bookInfo.vols.add(vol);

            }
        } catch (Exception ex) {
            // Any parse failure, including a wrong field type, drops the whole record instead of
            // returning a partly filled book.
            bookInfo = null;
        }
        return bookInfo;
    }

    /***
     * 解析收藏推荐的json书籍信息
     *
     * @param object
     * @return
     */
    private NBSBookInfo parseRecommendBookInfo(Object object) {
        // Expects the JSONArray itself; a null, a value of another type or a missing "vs" key ends
        // in the catch and returns null.
        NBSBookInfo bookInfo = null;
        try {
            if (!StringUtil.isEmpty(object.toString())) {
                JSONArray dt = (JSONArray) object;
                JSONObject jOb = (JSONObject) dt.getJSONObject(0);
                bookInfo = new NBSBookInfo();
                if (jOb.has("bn")) {
                    bookInfo.name = jOb.getString("bn");
                    bookInfo.name = checkBookName(bookInfo.name);

                }
                if (jOb.has("bid")) {
                    bookInfo.id = jOb.getString("bid");
                }

                if (jOb.has("iswr") && jOb.getInt("iswr") == 1) {
                    bookInfo.supportEntireDownload = true;
                }
                if (jOb.has("wrvd")) {
                    bookInfo.wrvd = Integer.toString(jOb.getInt("wrvd"));
                }
                if (jOb.has("vct")) {
                    bookInfo.volumeCount = jOb.getInt("vct");
                }
                if (jOb.has("vlut")) {
                    bookInfo.itemTimestamp = jOb.getString("vlut");
                }
                if (jOb.has("fm")) {
                    bookInfo.coverUrl = jOb.getString("fm");
                }

                if (jOb.has("uat")) {
                    bookInfo.UnitAmountType = jOb.getString("uat");
                }
                if (jOb.has("cv")) {
                    bookInfo.cv = jOb.getString("cv");
                }
                if (jOb.has("coid")) {
                    bookInfo.coid = jOb.getString("coid");
                }
                if (jOb.has("rwy")) {
                    bookInfo.rwy = jOb.getString("rwy");
                }
                if (jOb.has("woid")) {
                    bookInfo.woid = jOb.getString("woid");
                }
                if (jOb.has("heid")) {
                    bookInfo.heid = jOb.getString("heid");
                }
                if (jOb.has("cheid")) {
                    bookInfo.cheid = jOb.getString("cheid");
                }
                if (jOb.has("cwoid")) {
                    bookInfo.cwoid = jOb.getString("cwoid");
                }
                if (jOb.has("cwochid")) {
                    bookInfo.cwochid = jOb.getString("cwochid");
                }
                if (jOb.has("cprs")) {
                    bookInfo.cprs = jOb.getInt("cprs");
                }

                bookInfo.vols = new NBSBookVolumeSet();

                NBSBookVolume vol = new NBSBookVolume();
                // Volume fields come from the first element of "vs"; an empty "vs" leaves the
                // volume list empty.
                JSONArray vs = jOb.getJSONArray("vs");
                if (vs.length() != 0) {
                    JSONObject tp = vs.getJSONObject(0);
                    if (tp.has("bvt")) {
                        vol.bookVolumeType = tp.getString("bvt");
                    }
                    if (tp.has("vn")) {
                        vol.name = tp.getString("vn");
                    }
                    if (tp.has("ext")) {
                        vol.extName = tp.getString("ext");
                    }
                    if (tp.has("vid")) {
                        vol.id = tp.getString("vid");
                    }
                    if (tp.has("oid")) {
                        vol.index = tp.getInt("oid") - 1;//服务器的序号从1开始
                    }
                    if (tp.has("isc")) {
                        vol.purchaseType = tp.getInt("isc") + 1;
                    }
                    bookInfo.vols.add(vol);
                }

            }
        } catch (Exception ex) {
            bookInfo = null;
        }
        return bookInfo;
    }

    /***
     * 检测书名
     *
     * @param bookName
     * @return
     */
    private String checkBookName(String bookName) {
        // Each of the nine characters reserved in file names is replaced by the full-width form at
        // the same position, so the length does not change; "a/b:c" becomes "a／b：c".
        char[] chars = {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};
        char[] rep = {'＼', '／', '：', '＊', '？', '〃', '〈', '〉', '｜'};
        for (int i = 0; i < chars.length; i++) {
            char current = chars[i];
            if (isFindChar(current, bookName)) {
                bookName = bookName.replace(chars[i], rep[i]);
            }
        }
        return bookName;
    }

    /***
     * 查找指定字符在字符串中是否存在
     *
     * @param current
     * @param bookName
     * @return
     */
    private boolean isFindChar(char current, String bookName) {
        // True when the character appears anywhere in the name; checkBookName uses it to replace
        // only characters that are present.
        if (bookName.indexOf("" + current) > -1) {
            return true;
        }
        return false;
    }

    /***
     * 整本下载当前阅读的书
     *
     * @param item
     */
    public void readingDownLoadBook(OnlineResource onresource, final int item) {
        OnlineResource bookResource = onresource;
        if (bookResource == null)
            return;

        final NBSBookInfo bookInfo = OnlineResourceFactory.creatNBSBookInfo(bookResource);

        // Only books that allow whole-book download go on; the volume list is cleared so that only
        // the volume returned by the server is bought.
        if (bookInfo != null && bookInfo.supportEntireDownload) {
            bookInfo.vols.clear();
            bookInfo.name = OnlineResourceFactory.checkBookName(bookInfo.name);
            NBSApiCallback inCallback = new NBSApiCallback() {
                @Override
                public void onFinished(Object obj) {
                    if (obj != null && obj instanceof NBSBookVolumeSet) {
                        final NBSBookVolumeSet volList = (NBSBookVolumeSet) obj;
                        // The first returned volume gets the caller's index and the book name
                        // before downBook; an empty set shows the generic error.
                        if (volList.size() > 0) {
                            ((NBSBookVolume) volList.get(0)).index = item;
                            ((NBSBookVolume) volList.get(0)).name = bookInfo.name;
                            bookInfo.vols.add((NBSBookVolume) volList.get(0));
                            downBook(bookInfo);
                        } else {
                            showTips(R.string.js_all_error);
                        }
                        // The bought chapters are stored on a new thread when a book id and a user
                        // name are present, even when the returned set was empty.
                        final String userId = ApplicationInfo.nbsApi.getUserName();
                        if (bookInfo.id != null && userId != null) {
                            new Thread() {
                                public void run() {
                                    StorageService.instance().insertBoughtChapters(bookInfo.id, userId, volList, false);
                                }
                            }.start();
                        }

                    } else {
                        showTips(R.string.js_all_error);
                    }
                }

                @Override
                public void onFailed(final NBSError err) {
                    // Failures are shown through showErr on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showErr(mContext, err);
                        }
                    });
                }
            };
            WaitDialog userWaitDialog = new WaitDialog(mContext, true);
            ApplicationInfo.nbsApi.getBookVolumeRecord(mContext, bookInfo.wrvd, inCallback, userWaitDialog);
        }
    }

    /***
     * 弹出确认对话框，并把选择结果回传给网页
     *
     * @param name
     * @param dlg
     */
    public void showDlg(final String name, String dlg) {
        // The page's text is rendered as HTML; confirming sends 1 and cancelling sends 0 to the
        // page under the given name.
        Spanned spanned = Html.fromHtml(dlg);
        UIFactory.showConfirmDlg(((Activity) mContext), 0, spanned, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                wapListener.onDlg(name, 1);
            }
        }, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                wapListener.onDlg(name, 0);
            }
        });
    }

    /**
     * 免费章节批量下载
     *
     * @param json
     */
    public void BacthChapterFree(String json) {
        final NBSBookInfo bookinfo = parseBookInfo(json);
        if (bookinfo != null && bookinfo.vols != null && bookinfo.vols.size() > 0) {
            int oid = 0;
            int svid = 0;
            // The values fill the template in order: oid 0, book id, URL-encoded name, count 0,
            // isFree 2, svid 0, then cv, coid and rwy from the parsed book.
            String bookDetail = "{\"oid\":%s,\"bid\":%s,\"bn\":%s,\"count\":\"%s\",\"isFree\":%s,\"svid\":%s,\"cv\":\"%s\",\"coid\":\"%s\",\"rwy\":\"%s\"}";
            bookDetail = String.format(bookDetail, oid, bookinfo.id, URLEncoder.encode(bookinfo.name), 0, 2, svid, bookinfo.cv, bookinfo.coid, bookinfo.rwy);
            if (bacthDown != null) {
                bacthDown.onBookStoreBKDetailDown(bookDetail, bookinfo);
            }
        } else {
            showTips(R.string.json_error_txt);
        }
    }

    /**
     * 免版权章节批量下载
     */
    public void batchWithoutCopyrightChapter(final NBSBookInfo info, int defaultNum, int count,
                                             boolean isSelectPayAll, final NBSApiCallback inCallback) {
        if (bacthDown != null) {
            setBookInfos(defaultNum, count, info.name, info.id);
            bacthDown.withoutCopyRightChapterDownload(count, defaultNum, info, isSelectPayAll, inCallback);
        }
    }

    /**
     * 设置整卷下载约束
     *
     * @param defaultNum
     * @param count
     * @param bn
     * @param bid
     */
    public void setBookInfos(int defaultNum, int count, String bn, String bid) {
        // Sets the default number and book name on bacthDown that the batch download then uses.
        bacthDown.setDefaultNum(defaultNum);
        bacthDown.setBookName(bn);
    }

    /**
     * 55刷新用户信息
     */
    public final void refreshUserInfo() {
        // The profile is refreshed only when one is loaded.
        if (UserProfileManageService.currentUserProfile() != null) {
            UserProfileManageService.updateProfile(mContext, true);
        }
    }
	
	
	/*****
	 * 43、分推直接打开书籍
	 */

    public final void immediatelyRead(String isBid, String sp, String cid, String cc) {
        // The helper gets this ChargeCenter and the channel values before it opens the book by id,
        // so it can use this instance's flows.
        FenTuiBookUtil fentui = new FenTuiBookUtil(mContext);
        fentui.setTool(this);
        fentui.setChannl(sp, cid, cc);
        fentui.openFentuiBook(isBid);
    }

    /*****
     * 54、短信支付
     */
    public final void paySMS(final int pid, final int rid, final String atid, final String dpd, final String dtm) {
        // Called after the SMS payment finishes; the recharge page is closed only when atid, dpd
        // and dtm are all non-empty.
        NBSApiCallback inCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                if (!StringUtil.isEmpty(atid) && !StringUtil.isEmpty(dpd) && !StringUtil.isEmpty(dtm)) {
                    OnlineBookStoreActivity.sendCloseRechargeWap(mContext);
                }
            }
        };
        //开启等待框
        final WaitDialog waitDialog = new WaitDialog(mContext, true);
        waitDialog.show();

        // Handles the SMS check result: 200 finishes, 500 or an SMSFormat result store the close
        // callback and open the SMS charging screen, 1001 shows a toast on the UI thread, and
        // other codes do nothing. The wait dialog is hidden first.
        NBSApiCallback autoCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object obj) {
                try {
                    if (waitDialog != null)
                        waitDialog.hide();
                    if (obj != null && obj instanceof Integer) {
                        int code = (Integer) obj;
                        if (code == 200) {
                            if (inCallback != null)
                                inCallback.onFinished(null);
                        } else if (code == 500) {//开启短信充值
                            // The callback is stored in CallBackWapJSCatch so the SMS screen's
                            // result can close the recharge page later.
                            CallBackWapJSCatch.reset();
                            CallBackWapJSCatch.setCallBack(null, inCallback);
                            SMSChargingActivity.open(mContext, rid, pid, "开卷有益书币充值", "");
                        } else if (code == 1001) {
                            ((Activity) (mContext)).runOnUiThread(
                                    new Runnable() {
                                        public void run() {
                                            ToastHelper.show(mContext, "不支持短信支付");
                                        }
                                    }
                            );

                        }
                    } else if (obj != null && obj instanceof SMSFormat) {
                        CallBackWapJSCatch.reset();
                        CallBackWapJSCatch.setCallBack(null, inCallback);
                        SMSChargingActivity.open(mContext, rid, pid, "开卷有益书币充值", "");
                    }
                } catch (Exception ex) {

                }
            }
        };
        ComAutoSms sms = new ComAutoSms(mContext);
        sms.AutoSMS(pid, rid, autoCallback, waitDialog);
    }


    /***
     * 进入阅读界面，顺便下载一章
     * @param cid
     */
    public void invisibleDownloadChapter(int cid, OnlineResourceItem onResourceItem, OnlineResource resource) {
        // Pre-downloads chapters after the current one, using the remembered default count; it
        // stops when offline, not logged in, or when cid is at or past the second-to-last item
        // (with 10 items, cid 8 or 9 stops).
        Context context = mContext;
        if (!AndroidHardware.networkIsAvailable(context)) {
            return;
        }

        if (!ApplicationInfo.logined(context)) {
            return;
        }

        if (cid >= (resource.getItemCount() - 1))
            return;
        resource.getItem(cid);
        final String bid = resource.id;
        final String bn = resource.name;
        final String svid = onResourceItem.id;
        final String svn = onResourceItem.title;
        final int soid = onResourceItem.index;
        final int count = resource.getItemCount();

        // A new charge object is built for this call instead of using the shared chapter helper,
        // so an open chapter purchase is not overwritten.
        final OffOnlineDownloadCharge charge = new OffOnlineDownloadCharge(mContext);

        charge.readDefaultDownloadNumber(bid, new NBSApiCallback() {

            @Override
            public void onFinished(Object obj) {
                ChargeRemember remember = (ChargeRemember) obj;
                // Only a remembered count above 1 with the remember flag set starts a download;
                // otherwise nothing is fetched.
                if (remember.num > 1 && remember.remember > 0) {
                    SubscribeChapterInfo sci = new SubscribeChapterInfo(soid, bid, bn, svid, svn);
                    sci.setMaxCount(count);
                    charge.setSubscribeInfo(sci);
                    charge.setDefaultNum((int) remember.num);
                    charge.onOffOnlineReadDown(null);
                }
            }
        }, null);
    }

    /***
     * 关闭界面
     */
    public final void Close() {
        // A context that is not an Activity, or any other failure, is swallowed, so the page call
        // never throws.
        try {
            ((Activity) mContext).finish();
        } catch (Exception ex) {

        }
    }

    public final void focusWeiXin() {

        // The app id given to createWXAPI is also the one registered, before checking whether the
        // app is installed.
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, "WX_APP_ID_PLACEHOLDER", true);

        api.registerApp("WX_APP_ID_PLACEHOLDER");

        if (api.isWXAppInstalled()) {
            api.openWXApp();
        } else {
            // 未安装微信的提示
            ToastHelper.show(mContext, R.string.focus_weixin_txt1);
        }
    }

    /***
     * 评论
     * @param pid //评论ID
     */
    public final void perfectComment(String pid) {
        // The comment id is kept in the static field and in preferences before the market page
        // opens, so it is available when the result comes back.
        perfect_comment_id = pid;//设置评论ID
        StorageService.writePreferences(mContext, "user_data", "perfect_comment_id", perfect_comment_id);//保存评论ID
        // Both Exception and Error are caught, so a device without a market app or a non-Activity
        // context does not crash.
        try {
            Uri uri = Uri.parse("market://details?id=com.torsaza.framework.hd");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            ((Activity) mContext).startActivityForResult(intent, PERFECT_COMMENT);
        } catch (Exception ex) {

        } catch (Error ex) {

        }
    }

    /***
     * 打开当前的阅读章节
     */
    public final void openBookVolume(String bid) {
        Activity activity = (Activity) mContext;
        // Opens the chapter list for the current book with request code 111.
        Intent intent = new Intent(activity, MChapterActivity.class);
        activity.startActivityForResult(intent, 111);
    }

    /**
     * 全网图书搜索
     */
    public final void wholeNetSearch(String json) {
        NBSBookInfo bookInfo = parseBookInfo(json);
        // A book without a name is ignored, since the search is done by name.
        if (bookInfo == null || StringUtil.isEmpty(bookInfo.name))
            return;
        WholeNetSearchDiaolog dlg = new WholeNetSearchDiaolog(mContext);
        dlg.setBookInfo(bookInfo);
        dlg.show();
    }

    /**
     * 免版权整卷获取不到卷名章节时，默认知道约束设置值
     */
    public NBSBookInfo fixBookInfoVolumCount(NBSBookInfo bkinfo) {
        // Only cprs 3 books change: reader flag 1 looks up the volume set by woid, any other flag
        // by heid. _chapternum is set whenever a set is found, but the volumes and count are
        // replaced only when its list is non-empty; a set with 80 volumes gives volumeCount 80.
        if (bkinfo != null && bkinfo.cprs == 3) {
            ThridPartyBookVolumeSet bookVols = null;
            if (ThridPartyStaticManger.getReaderFlag() == 1) {
                bookVols = ThridPartyStaticManger.GetWoBookVolums(bkinfo.woid);
            } else {
                bookVols = ThridPartyStaticManger.getHeBookVolumLists(bkinfo.heid);
            }
            if (bookVols != null) {
                NBSBookVolumeSet volums = bookVols.getBookVolumList();
                _chapternum = bookVols.getNum();
                if (volums != null && volums.size() > 0) {
                    bkinfo.hasCorrecVolumName = true;
                    bkinfo.vols = volums;
                    bkinfo.volumeCount = _chapternum;//设置默认整卷下载的总卷数
                }
            }
        }
        // The same object is returned after being changed in place, so callers may use either
        // reference.
        return bkinfo;
    }

    /**
     * 申请成为会员
     */
    public void applyMember() {
        Intent intent = new Intent(mContext, ApplyMemberActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * 进入分享详情
     */
    public void goToOneShareDetail(String url, String titleName) {
        // The share page gets the user type, app id and user id appended as a query string; a null
        // url is passed on unchanged.
        if (url != null) {
            url += "?utype=1&appid=4&uid=" + ApplicationInfo.nbsApi.getUserID();
        }
        // The title is stored in a static field that WebBookListActivity reads for the page it
        // opens.
        WebBookListActivity.oneShareSiteTitle = titleName;
        WebBookListActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
    }

    /**
     * 进入积分详情
     */
    public void goToOneShareScoreDetail() {
        // The score page address comes from the API for the current context.
        String url = ApplicationInfo.nbsApi.getScoreAddInfoUrl(mContext);
        WebBookListActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
    }

    /**
     * 返回到首页 || 回到找书
     *
     * @param goToBookShelfHome
     */
    public void returnToHome(boolean goToBookShelfHome) {
        // Only works when this instance belongs to a WebBookListActivity: it returns 2004 to go to
        // the shelf home or 2005 otherwise, then finishes.
        if (mContext instanceof WebBookListActivity) {
            WebBookListActivity webBookList = (WebBookListActivity) mContext;
            if (goToBookShelfHome) {
                webBookList.setResult(2004);
            } else {
                webBookList.setResult(2005);
            }
            webBookList.finish();
        }
    }

    /**
     * 签到页分享（JS OnSignPageShare，json 同 CollectBook）：记下分享的书并打开分享框；分享完成时通知签到页领取分享礼品
     */
    public final void onSignPageShare(String json) {
        NBSBookInfo bookinfo = parseBookInfo(json);
        if (bookinfo == null) {
            showTips(R.string.json_error_txt);
            return;
        }
        // The static ShareGift fields are set before the share box opens, so they are in place
        // when a share completes.
        ShareGift.bid = bookinfo.id;
        ShareGift.canGetGift = true;
        OneShare.getInstance().getShareUtil((Activity) mContext, bookinfo.id, bookinfo.name, false,
                ApplicationInfo.nbsApi.getBookDetailUrl(mContext, bookinfo.id, "share"), bookinfo.name);
    }

    /**
     * 分享网页（JS Share，json {"title":..,"url":..}）
     */
    public final void share(String json) {
        try {
            // optString returns an empty string for a missing key; JSON that does not parse shows
            // the JSON error tip.
            JSONObject root = new JSONObject(json);
            OneShare.getInstance().getShareUtil((Activity) mContext, null, null, true, root.optString("url"),
                    root.optString("title"));
        } catch (Exception e) {
            showTips(R.string.json_error_txt);
        }
    }

    /**
     * 邀请好友（JS YQFriend）：分享积分分享页
     */
    public final void yqFriend() {
        // Shares the score page address from the API under the site title string.
        OneShare.getInstance().getShareUtil((Activity) mContext, null, null, true,
                ApplicationInfo.nbsApi.getOneShareUrl(mContext), mContext.getString(R.string.share_site_title));
    }

    /**
     * Calls from the page to this entry point and the two below return without any effect.
     */
    public void BatchChapterDownload(String json) {

    }

    public final void OpenNativalVolume(String json) {

    }

    public final void notifySignOk() {

    }

}
