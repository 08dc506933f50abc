/*
 * Runs a paid chapter-purchase flow for an online book. Callers set the subscription info, then
 * the book (setBookInfo only fills a subscription info that is already set), then call
 * openPricePage, which copies the server's pricing into the shared SubscribeChapterInfo and shows
 * the chapter-download dialog. Before that dialog, onRegister installs a single static broadcast
 * receiver that waits for an in-package "complete" or "close" intent carrying this process's
 * random token; completeNotify sends the user's BuyInfo back through it. A confirmed download goes
 * to onConfirmBuy, which asks the server to charge for the batch, starts the downloads and stores
 * the rounded batch size for that user and book.
 */
package com.torsaza.framework.os.android.net.charge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.listener.OnDlgDimissListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookPaymentInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchListInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.IFeedbackUI;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.BuyInfo;
import com.torsaza.framework.os.android.net.util.ChapterDownloadUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.DialogUtils;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class XCharge {
    
    /**
     * Intent action names and extra keys used both by the sending helpers and by the receiver
     * built in onRegister.
     */
    private static final String CLOSE_PAYMENT = "com.torsaza.xcharge.payment.close";
    private static final String COMPLETE_PAYMENT = "com.torsaza.complete.payment";
    private static final String IS_DOWNLOAD = "isdownload";
    private static final String DOWN_INFO = "downinfo";
    private static final String NOTIFY_TOKEN = "notifytoken";
    /**
     * Created once when the class loads; the receiver ignores any intent whose token differs, so
     * it only acts on notifications sent by completeNotify or closeNotify in this same process.
     */
    private static final String TOKEN_VALUE = UUID.randomUUID().toString();
    private static final int DOWN_COUNT = 2000;
    /**
     * Static, so only one receiver is registered at a time across all instances; each new
     * registration replaces the previous one.
     */
    protected static BroadcastReceiver receiver;
    /**
     * Remembers which context registered the static receiver, so a later onRegister, possibly on
     * another instance, unregisters it from that same context.
     */
    private static Context receiverCtx;
    protected OnDlgDimissListener mDimissListener;
    protected  int maxCount = DOWN_COUNT;
    
    
    /**
     * Never null: it starts empty and a null extName is mapped to empty; onConfirmBuy compares it
     * to choose a whole-volume download or a per-chapter download.
     */
    protected String ext = "";
    
    protected Context ctx;
    protected NBSBookInfo bookInfo;
    protected ChapterDownloadUtil util;
    protected INBSApiCallback paymentComplete;
    protected Handler handler;
    protected SubscribeChapterInfo mSubscribeInfo;   
    
    /**
     * Channel values forwarded to downBatchChapter; setBookInfo overwrites them with the book's
     * own values.
     */
    protected String cv;
    protected String coid;
    protected String rwy;
    
    /**
     * Dropped by the receiver when a download is confirmed.
     */
    protected NBSChapterBatchListInfo listInfo;
    public XCharge(Context ctx) {
        // Handler() binds to the looper of the constructing thread, so construct this on a thread
        // with a looper; showTips posts to that thread.
        handler = new Handler();
        this.ctx = ctx;
        util = new ChapterDownloadUtil(ctx);
    }

    public void setChannl(String channelVersion, String coid,
            String channelSource) {
        this.cv = channelVersion;
        this.coid = coid;
        this.rwy = channelSource;
    }
    
    /**
     * Expects bookInfo.vols to hold at least one entry; a null first entry leaves ext unchanged. A
     * subscription info set earlier is marked as a whole-book purchase, and its max count comes
     * from the book's volume count.
     */
    public void setBookInfo(NBSBookInfo bookInfo) {
        this.bookInfo = bookInfo;
        
        NBSBookVolume vol = bookInfo.vols.get(0);
        if (vol != null) {
            ext = vol.extName == null ? "" : vol.extName;
        }
        setChannl(bookInfo.cv, bookInfo.coid, bookInfo.rwy);
        if(mSubscribeInfo != null){
            mSubscribeInfo.setBookName(bookInfo.name);
            mSubscribeInfo.setMaxCount(bookInfo.volumeCount);
            mSubscribeInfo.setBuyWholeBook(true);
            mSubscribeInfo.setExtensionName(ext);
        }
    }
    
    public void setDlgDismissListener(OnDlgDimissListener dismissListener){
        this.mDimissListener = dismissListener;
    }
    
    public void setSubscribeInfo(SubscribeChapterInfo info){
        this.mSubscribeInfo = info;
    }

    /**
     * The worker thread first broadcasts a close so that any receiver left from an earlier dialog
     * unregisters itself. It then waits 500 ms to let that broadcast arrive before onRegister
     * installs a fresh receiver. The dialog is shown at once on the calling thread and does not
     * wait for the registration.
     */
    protected final void openPricePage(final NBSChapterBatchPayInfo info) {
        if(mSubscribeInfo == null){
            showTips(R.string.js_all_error);
            return;
        }
        
        new Thread() {
            public void run() {
                closeNotify();
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                onRegister();
            };
        }.start();
        
        // Copy the pricing fields before the dialog is built, because the dialog reads them from
        // mSubscribeInfo.
        mSubscribeInfo.setFreeFlag(info.freeflag);
        mSubscribeInfo.setFreeDate(info.freedate);
        mSubscribeInfo.setiAmtPay(info.iamtpay);
        mSubscribeInfo.setIsVipPay(info.ivippay);
        mSubscribeInfo.setVip(info.isVip);

        DialogUtils.showChapterDownDialog(ctx, info, mSubscribeInfo, mDimissListener);
    }
    
    /**
     * Unlike the pay-info variant, this registers synchronously without sending a close broadcast,
     * and passes no pay info to the dialog.
     */
    protected final void openPricePage(final NBSChapterBatchListInfo info) {
        if(mSubscribeInfo == null){
            showTips(R.string.js_all_error);
            return;
        }
        
        onRegister();
        
        mSubscribeInfo.setFreeFlag(info.freeflag);
        mSubscribeInfo.setFreeDate(info.freedate);
        mSubscribeInfo.setiAmtPay(info.iamtpay);
        mSubscribeInfo.setIsVipPay(info.ivippay);
        mSubscribeInfo.setVip(info.isVip);

        DialogUtils.showChapterDownDialog(ctx, null, mSubscribeInfo, mDimissListener);
    }

    /**
     * Any earlier registration is removed first, with all exceptions and errors swallowed, so a
     * receiver that was already unregistered does not stop the new one from being installed.
     */
    protected final void onRegister() {
        if (receiver != null) {
            try {
                receiverCtx.unregisterReceiver(receiver);
            } catch (Exception e) {
            } catch (Error e) {
            }
            receiver = null;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null == intent) {
                    return;
                }
                // Intents without this process's token are dropped before the action is even
                // checked.
                if (!TOKEN_VALUE.equals(intent.getStringExtra(NOTIFY_TOKEN))) {
                    return;
                }
                String action = intent.getAction();
                if (COMPLETE_PAYMENT.equals(action)) {
                    boolean isDowload = intent.getBooleanExtra(IS_DOWNLOAD, false);
                    BuyInfo buyInfo = (BuyInfo) intent.getSerializableExtra(DOWN_INFO);
                    // Reset on every completion, whether or not a download was requested.
                    ApplicationInfo.tempOnlineState = false;
                    if (isDowload) {
                        if(null != listInfo){
                            listInfo.items = null;
                            listInfo = null;
                        }
                        onConfirmBuy(buyInfo);
                    }
                    // Unregister after handling, so one registration handles at most one
                    // completion; if the unregister throws, receiver stays set and the next
                    // onRegister retries through receiverCtx.
                    if (receiver != null) {
                        try {
                            ctx.unregisterReceiver(receiver);
                            receiver = null;
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                } else if (CLOSE_PAYMENT.equals(action)) {
                    if (receiver != null) {
                        try {
                            ctx.unregisterReceiver(receiver);
                            receiver = null;
                        } catch (Exception e) {
                        } catch (Error e) {
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(COMPLETE_PAYMENT);
        filter.addAction(CLOSE_PAYMENT);
        // Stored before registering so that later cleanup uses the same context.
        receiverCtx = ctx;
        ctx.registerReceiver(receiver, filter);
    }
    
    /**
     * Static so the dialog side can report a result without holding an XCharge. setPackage keeps
     * the broadcast inside the app, and the receiver reads the BuyInfo back with
     * getSerializableExtra.
     */
    public static final void completeNotify(Context ctx, boolean isDownload, BuyInfo buyInfo) {
        Intent intent = new Intent(COMPLETE_PAYMENT);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(IS_DOWNLOAD, isDownload);
        intent.putExtra(DOWN_INFO, buyInfo);
        intent.putExtra(NOTIFY_TOKEN, TOKEN_VALUE);
        ctx.sendBroadcast(intent);
    }

    /**
     * Tells a receiver that is still registered to unregister without buying; only the token
     * filter ties it to this process.
     */
    private void closeNotify() {
        Intent intent = new Intent(CLOSE_PAYMENT);
        intent.setPackage(ctx.getPackageName());
        intent.putExtra(NOTIFY_TOKEN, TOKEN_VALUE);
        ctx.sendBroadcast(intent);
    }


    /**
     * Drops the receiver before reporting, so no later completion broadcast is handled for this
     * purchase.
     */
    protected final void complete(Object obj) {
        if (receiver != null) {
            try {
                ctx.unregisterReceiver(receiver);
            } catch (Exception e) {
            } catch (Error e) {
            }
            receiver = null;
        }
        if (null != paymentComplete) {
            paymentComplete.onFinished(obj);
        }
    }

    /**
     * Posts to the handler, so worker threads and network callbacks can call this.
     */
    protected final void showTips(final String mesg) {
        handler.post(new Runnable() {
            public void run() {
                ToastHelper.show(ctx, mesg);
            }
        });
    }

    protected final void showTips(final int mesg) {
        handler.post(new Runnable() {
            public void run() {
                ToastHelper.show(ctx, mesg);
            }
        });
    }

    /**
     * Does nothing without a BuyInfo or subscription info. Otherwise it requests a confirmed
     * purchase of canDownCount chapters. A NBSChapterBatchPayInfo reply is treated as a failed
     * charge with a fixed message, a List reply as success, and anything else shows a generic
     * error.
     */
    protected final void onConfirmBuy(final BuyInfo buyInfo) {
        if (buyInfo == null || null == this.mSubscribeInfo) {
            return;
        }

        INBSApiCallback cb = new NBSApiCallback() {
            public void onFinished(Object obj) {
                if (null != obj && obj instanceof NBSChapterBatchPayInfo) {
                    showTips("扣费不成功,费用计算错误");
                }else if (null != obj && obj instanceof List<?>) {
                    showTips(R.string.js_buy_s1);
                    // whole-volume formats are downloaded as a single file
                    if(ext.equalsIgnoreCase("epub") || ext.equalsIgnoreCase("epub2") 
                            || ext.equalsIgnoreCase("kea") || ext.equalsIgnoreCase("keb")
                            || ext.equalsIgnoreCase("cbz")){
                       // Whole-volume formats fetch the first volume on a background thread. The
                       // ext check ignores case for every format.
                       new Thread(){
                           public void run() {
                               // Reads the first volume again, so the same non-empty vols
                               // precondition holds here.
                               NBSBookVolume vol = bookInfo.vols.get(0);
                               ApplicationInfo.nbsApi.downloadBookVol(ctx, bookInfo, vol);
                           };
                       }.start(); 
                    }else{
                        @SuppressWarnings({ "unchecked", "rawtypes" })
                        ArrayList<OnlineResourceItem> list = (ArrayList) obj;
                        for (OnlineResourceItem item : list) {
                            item.flag = buyInfo.cacheflag;
                            item.dateTime = buyInfo.dateTime;
                        }
                        downChapterList(list);
                    }
                    String mobile = ApplicationInfo.nbsApi.getUserName();
                    long downLoadCount = buyInfo.canDownCount;
                    
                        // Rounds the stored count: a purchase of 15 chapters is saved as 20, and
                        // one of 45 is saved unchanged.
                        downLoadCount = chapterFloor(downLoadCount);
                    // The book ID must be numeric, since Long.parseLong throws otherwise; the
                    // remember-payment choice is stored as 1 or 0.
                    StorageService.instance().updateBookBatchDownloadNum(mobile, Long.parseLong(mSubscribeInfo.getBookID())
                            , downLoadCount, buyInfo.isRemenberPay == true ? 1L : 0L);
                } else {
                    showTips(R.string.js_all_error);
                }
            };

            public void onFailed(final NBSError err) {
                // The error is shown through the handler because the failure callback may arrive
                // off the handler's thread.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showErr(ctx, err);
                    }
                });

            };
        };
        IFeedbackUI wait = new WaitDialog(ctx, true);
        ApplicationInfo.nbsApi.downBatchChapter(ctx, mSubscribeInfo.getBookID(), mSubscribeInfo.getVolumeID(),
                mSubscribeInfo.getOrderID(), buyInfo.canDownCount, true, "confirmed", false, buyInfo.pmd, buyInfo.pmid, buyInfo.upmid, buyInfo.Channal,cv,coid,rwy, buyInfo.isRemenberPay, 0, cb, wait);
    }

    /**
     * Buys one chapter through confirmedNeedKey. A String reply is the key, prefixed with "money"
     * and passed to complete, and a count of 1 is stored without rounding. An NBSBookPaymentInfo
     * reply produces no message, and any other reply shows the generic error.
     */
    protected final void onConfirmBuyOneChapter(final BuyInfo buyInfo) {
        if (buyInfo == null || null == this.mSubscribeInfo) {
            return;
        }
        final IFeedbackUI wait = new WaitDialog(ctx, true);
        INBSApiCallback cb = new NBSApiCallback() {
            public void onFinished(Object obj) {
                if (obj != null && obj instanceof String) {
                    MLog.v("购买Key：提示购买成功，获得Key");
                    showTips(R.string.js_buy_s);
                    String obj2 = "money" + (String) obj;
                    complete(obj2);
                    String mobile = ApplicationInfo.nbsApi.getUserName();
                    long downLoadCount = 1;
                    StorageService.instance().updateBookBatchDownloadNum(mobile, Long.parseLong(mSubscribeInfo.getBookID()), downLoadCount, buyInfo.isRemenberPay == true ? 1L : 0L);
                } else if (null == obj || !(obj instanceof NBSBookPaymentInfo)){
                    showTips(R.string.js_all_error);
                }
            };

            public void onFailed(final NBSError err) {
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        showErr(ctx, err);
                    }
                });

            };
        };
        ApplicationInfo.nbsApi.confirmedNeedKey(ctx, mSubscribeInfo.getVolumeID(), Integer.toString(mSubscribeInfo.getOrderID()), mSubscribeInfo.getBookID(),
                buyInfo.pmid, buyInfo.pmd, buyInfo.upmid, buyInfo.Channal, buyInfo.isRemenberPay, cb, wait);

    }
    
    /**
     * An empty ID hides the wait UI and returns without calling the callback. A cached entry with
     * remember >= 0 and num > 0 is returned synchronously. Otherwise the server is asked, and its
     * value is rounded, cached and then forwarded.
     */
    public final void readDefaultDownloadNumber(String bookID, INBSApiCallback callback,IFeedbackUI wait) {
        if(StringUtil.isEmpty(bookID)){
            if (wait != null) {
                wait.hide();
            }
            return;
        } 
        final String fbookID = bookID;
        final String user = ApplicationInfo.nbsApi.getUserName();
        ChargeRemember crr = StorageService.instance().findBookBatchDownloadNum(user, Long.parseLong(bookID));
        if(crr.remember >= 0L && crr.num > 0){
            if (wait != null) {
                wait.hide();
            }
            if(callback != null){
                callback.onFinished(crr);
            }
        }else{
            final INBSApiCallback mCallback = callback; 
            
            final IFeedbackUI mWait = wait;
            NBSApiCallback cb = new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    if (mWait != null) {
                        mWait.hide();
                    }
                    
                    // Assumes the server callback delivers a ChargeRemember.
                    ChargeRemember crf = (ChargeRemember) result;
                    crf.num = chapterFloor(crf.num);
                    StorageService.instance().updateBookBatchDownloadNum(user, Long.parseLong(fbookID)
                            , crf.num , crf.remember);
                    
                    if(mCallback != null){
                        mCallback.onFinished(crf);
                    }
                    
                }

                @Override
                public void onFailed(NBSError err) {
                    if (mWait != null) {
                        mWait.hide();
                    }
                    if (mCallback != null) {
                        mCallback.onFailed(err);
                    }
                }
            };
            ApplicationInfo.nbsApi.obtainBookBatchDownloadNum(ctx, bookID, cb,null);

        }
    }
    

    
    /**
     * Rounds up only values strictly inside a decade below 30: 5 becomes 10, 15 becomes 20 and 25
     * becomes 30. Values of 1, 10, 20, 30 or more, and anything at or below zero, are returned as
     * is.
     */
    private long chapterFloor(long num){
        if(num > 0){
            if(num > 1 && num < 10){
                num = 10;    
            }else if(num > 10 && num < 20){
                num = 20;
            }else if(num > 20 && num < 30){
                num = 30;
            }
        }
        return num;
    }
    
    /**
     * Receives the purchased chapter items from onConfirmBuy; it does nothing in this class.
     */
    protected void downChapterList(ArrayList<OnlineResourceItem> olist){
        
    }
    
    /**
     * Does nothing in this class.
     */
    protected void setCopyRight(boolean ret){
        
    }
    
    /**
     * Does nothing in this class.
     */
    protected void setfromReadDownload(boolean f){}

}
