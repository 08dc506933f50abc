/*
 * Builds and shows the book shelf from the cloud and local read histories, lets the user switch
 * between a list and a grid, and routes taps to open books, manage them or add more books. init
 * sets up handlers, the shelf operation helper and the views, then getListDataModel fills
 * dataModel, and setAdapter binds it to whichever view isList selects. refresh rebuilds dataModel
 * on the main thread, or hands off to AdapterHandler when called from another thread, and
 * notifyAdapter pushes the result to the adapter and ApplicationInfo.listModel. A drag-down panel
 * above the shelf shows either recommendation adverts or sign-in data and closes itself after a
 * delay. Download progress arrives through ProgressUpdateHandler, and finished downloads arrive
 * through a DownloadService observer that is registered while the view is attached.
 */
package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileFactory;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.txt.KJTextFileKeb;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.ReadHistory;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserAnalyticsService;
import com.torsaza.framework.os.android.model.data.ReadHistoryData;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.DRMService;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.download.DownloadService;
import com.torsaza.framework.os.android.net.download.DownloadTask;
import com.torsaza.framework.os.android.net.download.DownloadTaskObserverBase;
import com.torsaza.framework.os.android.net.download.IDownloadTaskObserver;
import com.torsaza.framework.os.android.net.nbs.NBSApi;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.search.BookInfo;
import com.torsaza.framework.os.android.net.util.ChapterDownloadUtil;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.DownStepInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.activity.SearchPageActivity;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.TorsaZaLauncher;
import com.torsaza.framework.os.android.ui.uicontrols.ListDataModel;
import com.torsaza.framework.os.android.ui.uicontrols.ListItem;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.os.android.ui.view.BookShelfGridView;
import com.torsaza.framework.os.android.ui.view.BookShelfListView;
import com.torsaza.framework.os.android.ui.view.DragTopLayout;
import com.torsaza.framework.os.android.ui.view.Titlebar;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.BookShelfScrollListener;
import com.torsaza.framework.os.android.util.DialogUtils;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.MyReaderPreference;
import com.torsaza.framework.os.android.util.PluginUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.sign.SignManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 书架重构此类
 */
public class AllBookShelfRefactor extends LinearLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener, AllBookShelfOperation.RefreshCallBack, GuideViewNew.OnRefreshCommend {

    /**
     * Rows shown by the adapter, newest read first, with an optional advert row at index 0.
     * refresh replaces this with a new instance, so code holding the old reference keeps the old
     * rows until notifyAdapter hands the new list on.
     */
    public ListDataModel dataModel;
    /**
     * Created in initRecommend before any detail request is sent, so the detail callbacks in
     * getRecommendDetail always find it set.
     */
    private ChargeCenter manager;

    public static final int COVER_ID = R.drawable.shelf_cover_defalt;
    private Context mContext;
    private BookShelfListView listView;
    private BookShelfGridView gridView;
    private AllBookShelfAdapter adapter;

    /**
     * Starts from the stored shelf style, which defaults to true (list). setBookView uses it to
     * pick the visible view, and updateBookProgressView uses it to pick which view's visible range
     * to read.
     */
    public boolean isList;


    /**
     * Receives the advert list from preloadAdvert and reports back through onRefreshTitle,
     * onRefreshShelf and onShowSignView, because init registers this view as its refresh listener.
     */
    public GuideViewNew guideView;
    private GuideSignView signView;
    private LinearLayout bookshelfView;

    /**
     * Its top view is the recommendation or sign panel, opened by showCommend and closed by
     * hideCommend.
     */
    private DragTopLayout dragLayout;
    private RelativeLayout guideTitleLayout;
    private TextView guideTitle;

    /**
     * May be unset. Every caller checks it with ValueUtil.isNotEmpty before calling gotoBookStore.
     */
    private OnBookStoreListener storeListener;

    public void setGotoBookStoreListener(OnBookStoreListener listener) {
        this.storeListener = listener;
    }

    private View mBackView;//标题栏下拉箭头

    private Titlebar titleBar;
    private LinearLayout emptyBookshelfLayout;
    private Button addMoreBook;

    /**
     * Read by initLoadAdvertise, so that method must not be called before init has run.
     */
    public MyReaderPreference mPreference;

    /**
     * Cloud and local records joined by getListDataModel. It is handed to bookShelfOperation on
     * each long click together with dataModel.
     */
    private ReadHistory history;

    public AllBookShelfOperation bookShelfOperation;

    /**
     * Chooses which history is merged first in getListDataModel, is passed to bookShelfOperation,
     * and when false lets the download observer be registered on attach.
     */
    private boolean isCloud;

    private static final String TAG = "AllBookShelfRefactor";



    /**
     * Both constructors go through init, so either way of creating the view gets the same setup.
     */
    public AllBookShelfRefactor(Context context) {
        super(context);
        init(context);
    }

    public AllBookShelfRefactor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Loads the pop advert and the shelf advert only when the stored flag is false. Because the
     * default is true, nothing is loaded until that flag has been saved as false.
     */
    public void initLoadAdvertise() {
        if (!mPreference.readBoolean("shelf_welfare_install", true)) {

            preloadAdvert(mContext);
            bookShelfOperation.preloadShelfAdvert(mContext);
        }
    }

    /**
     * Starts the recommendation chain: recommendBook, then getBookDetail for the list, then one
     * getRecommendDetail per bid, each passed to manager, then refreshShelf after the last one.
     */
    public void initRecommend() {
        manager = new ChargeCenter(mContext);

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object rep) {
                getBookDetail(rep);
            }
        };
        // ApplicationInfo.nbsApi is created in getListDataModel during init if it was missing, so
        // it is set by the time this runs on a constructed view.
        ApplicationInfo.nbsApi.recommendBook(mContext, 0, callback, null);
    }

    /**
     * The response must be a JSONArray, or the cast throws. The loop stops at the first bid the
     * logged-in user already has as a BookNetMark, so no later entries are requested. Entries
     * without "bid" are skipped and do not count toward the number passed on.
     */
    private void getBookDetail(Object object) {
        final JSONArray object1 = (JSONArray) object;
        List<String> bids = new ArrayList<String>();

        for (int i = 0; i < object1.length(); i++) {
            try {
                JSONObject json = object1.getJSONObject(i);
                if (json.has("bid")) {
                    String bid = json.getString("bid");
                    // The bid string goes through Long.parseLong. A value that is not a decimal
                    // long throws NumberFormatException, which the JSONException catch below does
                    // not handle.
                    if (ApplicationInfo.nbsApi != null && ApplicationInfo.nbsApi.getUserName() != null
                            && StorageService.instance().getBookNetMark(ApplicationInfo.nbsApi.getUserName(), Long.parseLong(bid)) != null) {
                        break;
                    }
                    bids.add(bid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Resetting before any request is sent makes the callbacks count only this batch. With an
        // empty bids list no request is sent and refreshShelf is never called.
        isEndRecommend = 0;
        for (String bid : bids) {
            try {
                // The lock is held only while each request is issued, and the finally block
                // releases it even if issuing throws.
                lock.lock();
                getRecommendDetail(bid, bids.size());
            } finally {
                lock.unlock();
            }
        }
    }

    private Lock lock = new ReentrantLock();

    /**
     * Each finished detail request adds one to isEndRecommend, and the shelf is refreshed only
     * when that count equals the number of requests passed in. For example, with 3 requests the
     * refresh happens after the third callback. The counter is reset before each load's requests.
     */
    private void getRecommendDetail(String object, final int length) {

        NBSApiCallback callback = new NBSApiCallback() {

            @Override
            public void onFinished(Object json) {
                // The response is handed to manager before the count goes up, so by the time
                // refreshShelf runs, every collected book has been passed to CollectRecommendBook.
                manager.CollectRecommendBook(json);
                isEndRecommend++;
                if (isEndRecommend == length) {
                    refreshShelf();
                }

            }
        };
        ApplicationInfo.nbsApi.getBookDetail(mContext, object, callback, null);
    }

    /**
     * Number of finished detail callbacks in the current batch, compared against the batch size in
     * getRecommendDetail.
     */
    private int isEndRecommend;

    /**
     * Registers the update check. onRefresh rebuilds the shelf. showUpdateDialog offers to clear
     * the cached content of updated books, and refreshes once that clearing finishes. mContext is
     * cast to Activity here, so the view must live in an Activity.
     */
    private void initSyncUtil() {
        ApplicationInfo.startUpdateCheck(mContext, new SyncUtil.OnSyscRefresh() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void showUpdateDialog(final List<BookNetMark> updateBooks) {
                UIFactory.showUpdateBookDlg((Activity) mContext, updateBooks, new UIListener() {
                    @Override
                    public void notifyUI(Object... params) {
                        // The first parameter is a flag string. Only "OK", in any letter case,
                        // starts the clearing; any other value does nothing.
                        String flag = (String) params[0];
                        if ("OK".equalsIgnoreCase(flag)) {
                            final WaitDialog dialog = new WaitDialog(mContext, 1000, true);
                            dialog.setMessage("请稍后...");
                            dialog.show();

                            // The wait dialog stays up until one of the two callbacks below hides
                            // it.
                            StorageService.instance().deleteLocalCache(updateBooks, new NBSApiCallback() {
                                @Override
                                public void onFinished(Object rep) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hide();
                                            }
                                            ToastHelper.show(mContext, "缓存清理完毕...");
                                            refresh();
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(final NBSError error) {
                                    ((Activity) mContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (dialog != null) {
                                                dialog.hide();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Despite its name, the parameter is just the Context passed on to AdverInfoManager. A List
     * response fills guideView; a failure or any other response type shows the sign panel instead,
     * so exactly one of the two is offered.
     */
    public void preloadAdvert(Context targetNdb) {
        final int pos = 7;
        AdverInfoManager.getInstance().preLoadAdvert(targetNdb, pos, new NBSApiCallback() {

            @Override
            public void onFailed(NBSError error) {
                Log.d(TAG, "---load pop advert fail---");

                onShowSignView();
            }

            @Override
            public void onFinished(Object response) {
                Log.d(TAG, "---load pop advert success---");

                if (response instanceof List) {
                    // The cast is unchecked: the elements are taken to be AdvertInfo without
                    // checking.
                    List<AdvertInfo> lstItems = (List) response;
                    guideView.refreshData(lstItems);
                } else {

                    onShowSignView();
                }


            }

        });
    }


    /**
     * 显示签到数据
     */
    public void refreshSignDatas() {
        // Once the advert panel has been shown (commendIsShow is set), sign data never replaces
        // it. With no SignInfo the method does nothing.
        if (commendIsShow) {
            return;
        }

        SignInfo info = SignManager.getInstance().getSignInfo();
        if (info != null) {
            if (info.getIssn() == 2) {

                closeCommend();
            } else {
                // initSignDatas decides the outcome: true shows the panel in sign mode with its
                // title, false closes the panel.
                boolean f = signView.initSignDatas(info);
                if (f) {
                    commendShowSet(true, getContext().getString(R.string.sign_title1));
                } else {
                    closeCommend();
                }

            }
        }
    }


    /**
     * The order matters: progressHandler, dataModel, isList, mPreference, bookShelfOperation and
     * mAdapterHandler must all exist before initUI, which uses them to fill and bind the shelf.
     */
    private void init(Context context) {
        mContext = context;
        // Created before initUI, which registers it with ApplicationInfo.
        progressHandler = new ProgressUpdateHandler(this);
        dataModel = new ListDataModel();
        isList = StorageService.readShelfStyle(context, true);
        mPreference = new MyReaderPreference(mContext);

        bookShelfOperation = new AllBookShelfOperation(context);
        bookShelfOperation.setRefreshCallBack(this);
        // Must exist before any call to refresh from a non-main thread, which sends its message
        // here.
        mAdapterHandler = new AdapterHandler(this);
        initSyncUtil();
        initUI(context);
    }

    private void initUI(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout as children of this view and returns
        // this view, so root.findViewById and findViewById below search the same tree.
        View root = inflater.inflate(R.layout.activity_main_shelf, this, true);
        setOrientation(LinearLayout.VERTICAL);
        bookshelfView = (LinearLayout) root.findViewById(R.id.ll_shelfview);
        titleBar = (Titlebar) root.findViewById(R.id.titleBar);
        titleBar.setMenuActionClick(this);
        guideTitleLayout = (RelativeLayout) root.findViewById(R.id.commend_title_layout);
        guideTitle = (TextView) root.findViewById(R.id.commend_title_txt);
        guideTitleLayout.setOnClickListener(this);
        guideView = (GuideViewNew) root.findViewById(R.id.guide_layout);
        signView = (GuideSignView) root.findViewById(R.id.guide_sign_layout);

        dragLayout = (DragTopLayout) root.findViewById(R.id.drag_layout);
        mBackView = root.findViewById(R.id.v_back);
        emptyBookshelfLayout = (LinearLayout) root.findViewById(R.id.llyt_empty_bookshelf);
        addMoreBook = (Button) root.findViewById(R.id.btn_add_more_book);
        addMoreBook.setOnClickListener(this);

        guideView.setRefreshListener(this);
        listView = (BookShelfListView) findViewById(R.id.list_bookshelf);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        gridView = (BookShelfGridView) findViewById(R.id.grid_bookshelf);
        gridView.setOnItemClickListener(this);
        gridView.setOnItemLongClickListener(this);

        // Messages delivered to progressHandler are dispatched by
        // ProgressUpdateHandler.handleMessage according to their what code.
        ApplicationInfo.setHandler(progressHandler);

        // The rows are built before setAdapter, because the adapter is created with the current
        // dataModel.
        getListDataModel();
        setAdapter();

        // Scrolling to the top opens the panel, counted as a drag open. Reaching the bottom closes
        // it.
        listView.setScrollListener(new BookShelfScrollListener() {
            @Override
            public void onScrollTop() {
                showCommend(false);
            }

            @Override
            public void onScrollBottom() {
                hideCommend();
            }
        });

        gridView.setScrollListener(new BookShelfScrollListener() {

            @Override
            public void onScrollTop() {
                showCommend(false);

            }

            @Override
            public void onScrollBottom() {
                hideCommend();
            }

        });

        // When the sign view asks to hide, the whole panel is closed, including its title bar.
        signView.setHideCallback(new NBSApiCallback() {

            @Override
            public void onFinished(Object rep) {
                closeCommend();
            }

        });


        // The panel starts closed with its title layout GONE, and showCommend refuses to open
        // while the title is not visible, so nothing opens until commendShowSet shows the title.
        closeCommend();
    }

    /**
     * The first opening stays for 10 seconds; later openings stay for 5 seconds.
     */
    boolean firstShowCommend = true;

    /**
     * True while the top view is open. It keeps showCommend and hideCommend from acting twice in a
     * row.
     */
    boolean commendShow = false;


    /**
     * fake is true only when the title tap opens the panel, and it chooses which analytics event
     * is sent. Scroll and programmatic openings pass false.
     */
    private void showCommend(boolean fake) {
        if (dragLayout != null && !commendShow) {
            // 0 is the value of View.VISIBLE.
            if (guideTitleLayout.getVisibility() == 0) {
                int delay = 5000;
                if (firstShowCommend) {
                    delay = 10000;
                    firstShowCommend = false;
                }
                commendShow = true;
                dragLayout.openTopView(true);
                if (handler == null) {
                    handler = new Handler();
                }
                // At most one auto-hide is ever pending: a new one is posted only while the panel
                // is closed, and hideCommend always removes it.
                handler.postDelayed(commendRunnable, delay);

                if (fake) {
                    UmengEventService.CommendClickOpen();
                } else {
                    UmengEventService.CommendDragOpen();
                }
            }

        }


    }

    Runnable commendRunnable = new Runnable() {
        @Override
        public void run() {
            hideCommend();
        }
    };

    /**
     * The pending auto-hide is removed even if the panel was already closed, so a stale runnable
     * cannot fire later.
     */
    private void hideCommend() {
        if (dragLayout != null && commendShow) {
            commendShow = false;
            dragLayout.closeTopView(true);
        }
        if (handler != null)
            handler.removeCallbacks(commendRunnable);

    }


    /**
     * Created with the looper of the thread that builds the view. showCommend recreates it if it
     * is ever null.
     */
    Handler handler = new Handler();


    /**
     * Hiding the title layout also blocks showCommend until commendShowSet makes the title visible
     * again.
     */
    public void closeCommend() {
        guideTitleLayout.setVisibility(GONE);
        hideCommend();
    }


    /**
     * Incremented once for each adapter update in notifyAdapter.
     */
    int count = 1;

    /**
     * 重新加载书架
     */
    public void refresh() {
        // On the main thread the rows are rebuilt in place. Elsewhere, a message is sent to
        // AdapterHandler, which calls refresh again on the main looper, where the first branch
        // runs. Exceptions are printed and not passed on.
        try {
            if (Looper.getMainLooper().equals(Looper.myLooper())) { //比较主线程实例和当前线程实例
                // A fresh model is needed because getListItemData only appends; reusing the old
                // list would add every book a second time.
                dataModel = new ListDataModel();
                getListDataModel();
                notifyAdapter();
            } else {
                mAdapterHandler.sendEmptyMessage(1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Bound to the main looper of the view's context. It holds the view weakly, so a pending
     * message does not keep a removed shelf in memory. It ignores the message's what value, and
     * every message triggers refresh.
     */
    private static class AdapterHandler extends Handler {
        private WeakReference<AllBookShelfRefactor> allBookShelfRefactorWeakReference;

        public AdapterHandler(AllBookShelfRefactor allBookShelfRefactor) {
            super(allBookShelfRefactor.getContext().getMainLooper());
            this.allBookShelfRefactorWeakReference = new WeakReference<AllBookShelfRefactor>(allBookShelfRefactor);
        }

        @Override
        public void handleMessage(Message msg) {

            if (allBookShelfRefactorWeakReference.get() != null) {
                allBookShelfRefactorWeakReference.get().refresh();
            }
        }
    }

    private AdapterHandler mAdapterHandler;

    /**
     * Does nothing before setAdapter has created an adapter. Otherwise it rebinds the rows and
     * publishes the same list as ApplicationInfo.listModel.
     */
    private void notifyAdapter() {
        try {
            if (adapter != null) {
                adapter.setDatas(dataModel);
                adapter.notifyDataSetChanged();
                ApplicationInfo.listModel = dataModel;
                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Taken from the API session when available, otherwise from the stored login. If neither gives
     * a name, the previous value is kept.
     */
    private String userName;

    /**
     * dataModel must be non-null on entry, because getListItemData appends to it before the null
     * check below.
     */
    private void getListDataModel() {
        if (null == ApplicationInfo.nbsApi) {
            ApplicationInfo.nbsApi = new NBSApi();
        }

        if (ApplicationInfo.nbsApi.getUserName() == null) {
            NBSLoginInfo info = StorageService.instance().loadNBSLoginInfo();
            if (info != null) {
                userName = info.userName;
            }
        } else {
            userName = ApplicationInfo.nbsApi.getUserName();
        }

        if (null != userName) {
            // Without a user name, only the local history is loaded, and cloudHistory keeps
            // whatever ApplicationInfo already holds.
            ApplicationInfo.loadCloud(mContext, userName);
        }
        ApplicationInfo.loadHistory(mContext);
        ReadHistory cloudHistory = ApplicationInfo.cloudHistory;
        // Cloud rows are appended before local rows. Collections.sort is stable, so rows with
        // equal read dates keep that cloud-first order after sorting.
        getListItemData(cloudHistory, true);
        ReadHistory localHistory = ApplicationInfo.history;
        getListItemData(localHistory, false);

        // Both histories' records are joined in a new ReadHistory, so the shared ones stay as
        // loaded. The result becomes the history handed to bookShelfOperation on long click.
        history = new ReadHistory();
        // The second history's records are added only when the first one has a records list. For
        // example, with isCloud false and no local records, the cloud records are left out of
        // history as well.
        if(isCloud){
            if (cloudHistory != null && cloudHistory.records != null) {
                history.records.addAll(cloudHistory.records);
                if (localHistory != null && localHistory.records != null) {
                    history.records.addAll(localHistory.records);
                }
            }
        }else{
            if (localHistory != null && localHistory.records != null) {
                history.records.addAll(localHistory.records);
                if (cloudHistory != null && cloudHistory.records != null) {
                    history.records.addAll(cloudHistory.records);
                }
            }
        }

        if (dataModel != null) {
            sortModelByLastReadDate(dataModel);
            int size = dataModel.size();
            if (size > 0) {
                bookshelfView.setVisibility(View.VISIBLE);
                emptyBookshelfLayout.setVisibility(View.GONE);

                // The advert row is added after sorting, so it stays at index 0. The comparator
                // casts every row's tag to BookUrl, so it cannot handle an advert row.
                if (withAdvert) {
                    addAdvertInfo(AdverInfoManager.getInstance().addAdvert());
                }
            } else {
                bookshelfView.setVisibility(View.GONE);
                emptyBookshelfLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Controls whether getListDataModel asks AdverInfoManager for an advert row.
     */
    private boolean withAdvert = false;

    /**
     * Rebuilds the same dataModel instance with the item first and all existing rows after it. A
     * null item leaves the model unchanged.
     */
    private void addAdvertInfo(ListItem item) {
        if (item != null) {
            List<ListItem> lstItem = new ArrayList<ListItem>();
            lstItem.add(0, item);
            lstItem.addAll(1, dataModel);

            dataModel.clear();
            dataModel.addAll(lstItem);
        }
    }

    // 获取ListItem所需的数据，并将这些数据添加到Model中
    private void getListItemData(ReadHistory history, boolean flag) {
        if (null == history) {
            return;
        }
        Bitmap bm;
        BitmapDrawable bd;
        String name;
        String extension;
        boolean isFaceBook;
        ListItem addItem;
        String coverUrl = null;
        Resources r = mContext.getResources();
        int itemType;

        if (history != null && history.records != null && history.records.size() > 0) {
            for (int i = history.records.size() - 1; i >= 0; i--) {
                BookUrl rec = history.get(i);
                itemType = 0;

                KJFileUrl fileUrl = null;
                // With a null record or URL, fileUrl stays null and the name falls back to the
                // default string below.
                if (null != rec && null != rec.url) {
                    fileUrl = KJFileUrl.parse(rec.url);
                }

                // For a book inside an archive, the name comes from the archive's own path rather
                // than the full URL.
                if (null != fileUrl && fileUrl.isCompositeFile()) {
                    // 压缩包中的书
                    name = FileInfo.getFileName(fileUrl.filePath);
                } else if (rec != null) {
                    name = FileInfo.getFileName(rec.url);
                } else {
                    name = null;
                }
                // Null, empty and "/" names are replaced by a resource string, so the title is
                // never empty.
                if (null == name || name.length() == 0 || name.equalsIgnoreCase("/")) {
                    name = mContext.getString(R.string.recent_page_memory);
                }

                String title;
                // The split is at the last dot: "novel.part1.txt" gives title "novel.part1" and
                // extension "txt". A name with no dot gets a null extension, and a trailing dot
                // gives an empty one.
                int dotIndex = name.lastIndexOf('.');
                if (dotIndex == -1) {
                    title = name;
                    extension = null;
                } else {
                    title = name.substring(0, dotIndex);
                    extension = name.substring(dotIndex + 1);
                    if (null != extension) {
                        if (extension.equalsIgnoreCase("KOT")) {
                            // Bit 0 marks a KOT book, and bit 1 is added when it is updated. For
                            // example, an updated KOT book that can be read offline ends with
                            // 1|2|16 = 19. Later code tests bit 0 to choose a remote cover URL.
                            itemType |= rec.isUpdated ? (1 << 1) | (1 << 0) : (1 << 0);
                            int subId = 0;
                            // innerFilePath must be a decimal integer here, or Integer.parseInt
                            // throws. An empty value leaves subId at 0.
                            if (!StringUtil.isEmpty(fileUrl.innerFilePath)) {
                                subId = Integer.parseInt(fileUrl.innerFilePath);
                            }

                            if (!StringUtil.isEmpty(userName)) {
                                // The check runs only when a user name is known. It can set
                                // isCanOfflineRead to true but never clears it, so an earlier true
                                // value stays.
                                boolean canRead = KOCFileUtil.canOfflineReadInWholeKOC(mContext, userName, title, Long.toString(rec.netBookId), subId);
                                if (canRead) {
                                    rec.isCanOfflineRead = true;
                                }
                            }

                            if (rec.isCanOfflineRead) {
                                itemType |= 1 << 4;
                            }

                        } else if (extension.equalsIgnoreCase("apk")) {
                            // Bit 3 marks an apk entry.
                            itemType |= 1 << 3;
                        }
                    }
                }
                bm = null;
                bd = null;
                isFaceBook = false;
                coverUrl = null;

                if (ValueUtil.isNotEmpty(rec)) {
                    long bookId = rec.bookId;
                    // A cached face cover keyed by bookId takes priority. When one is found, the
                    // item gets no coverUrl.
                    bm = StorageService.instance().getFaceBook(bookId);
                }
                if (bm != null) {
                    bd = new BitmapDrawable(r, bm);
                    isFaceBook = true;
                } else {
                    if (rec.isValid()) {
                        long netBookId = rec.bookId;
                    } else {
                        int id = 0;
                        if (!StringUtil.isEmpty(name)) {
                            id = name.hashCode();
                        }

                    }
                    // The default cover is decoded first and stays in place unless a local cover
                    // file decodes successfully.
                    bm = ImageUtil.readBitMap(r, R.drawable.shelf_cover_defalt);
                    Bitmap tempbm = null;
                    String coverPath = null;

                    // A KOT book with a known user only gets a remote cover URL, stored on the
                    // item below, and keeps the default drawable. Other books look for a cover
                    // file next to their source path.
                    if ((itemType & 1) != 0 && !StringUtil.isEmpty(userName)) {
                        coverUrl = StorageService.instance().getBookFaceUrl(userName, rec.netBookId);
                    } else if (fileUrl != null) {
                        coverPath = bookShelfOperation.getCover(FileInfo.getFilePath(fileUrl.filePath), name, extension);

                        //从本地取coverPath
                        if (coverPath != null) {
                            File f = new File(coverPath);
                            try {

                                if (f.exists()) {
                                    tempbm = BitmapFactory.decodeFile(coverPath);
                                    if (tempbm != null) {
                                        bm = tempbm;
                                    }
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            } catch (Error e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    bd = new BitmapDrawable(r, bm);
                }

                addItem = new ListItem(bd, title, itemType, rec, extension);
                addItem.setCloud(flag);
                // coverUrl is attached only when no face cover was found.
                if (!isFaceBook && !StringUtil.isEmpty(coverUrl)) {
                    addItem.coverUrl = coverUrl;
                }

                // The item's itemType field is reset to 0 after construction, whatever bits were
                // passed to the constructor.
                addItem.itemType = 0;//正常item模式
                addItem.deleteEnter();
                dataModel.add(addItem);
            }
        }
    }

    // 按时间倒序
    // 拿读这个lastReadDate字段来排序
    private ListDataModel sortModelByLastReadDate(ListDataModel model) {
        if (null == model) {
            return null;
        }
        if (ValueUtil.isListEmpty(model)) {
            return null;
        } else {
            // Sets a process-wide system property for the sort implementation. It is never cleared
            // here, so it affects every later sort in the process that reads it.
            System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
            try {
                Collections.sort(model, new Comparator<ListItem>() {
                    @Override
                    public int compare(ListItem item1, ListItem item2) {
                        BookUrl part1 = (BookUrl) item1.tag;
                        BookUrl part2 = (BookUrl) item2.tag;
                        int comp = part1.lastReadDate.compareTo(part2.lastReadDate);
                        if (comp > 0) {
                            return -1;
                        } else if (comp < 0) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {

            }

            // Returns the same list that was passed in; the caller here ignores the return value.
            return (ListDataModel) model;
        }

    }

    /**
     * Any exception while building the adapter is swallowed, which leaves adapter as it was.
     */
    public void setAdapter() {
        try {
            adapter = new AllBookShelfAdapter(mContext, dataModel, isList, true);
            // 根据isList来决定显示哪一个
            setBookView();
        } catch (Exception ex) {

        }

    }

    /**
     * The same adapter is attached to whichever view becomes visible, and the other view is
     * hidden.
     */
    private void setBookView() {
        if (isList) {
            listView.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        } else {
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            gridView.setAdapter(adapter);
        }
    }

    // ListView 和 GridView 的切换
    public void switchBookShelfView() {

        try {
            if (dataModel == null) {
                dataModel = new ListDataModel();
                getListDataModel();
            }

            adapter.setDatas(dataModel);
            adapter.notifyDataSetChanged();
            setBookView();
        } catch (Exception ex) {
        }
    }


    /**
     * Posts the step info under the "updateProgress" tag on the default EventBus, so only
     * subscribers registered for that tag receive it. A null step is ignored.
     */
    public void updateDownloadProgress(DownStepInfo down) {
        if (down != null) {
            int what = 1;
            EventBus.getDefault().post(
                    new BaseEventNew.Builder()
                            .withInt(what)
                            .withObject(down)
                            .build(), "updateProgress");
        }
    }

    /**
     * what codes understood by ProgressUpdateHandler.
     */
    private static final int DOWNLOAD_BOOK = 0;
    private static final int DOWNLOAD_APK = 1;
    private static final int DOWNLOAD_APK_FAILED = 2;

    /**
     * Created with the no-argument Handler constructor, so it uses the looper of the thread that
     * runs init. It holds the shelf weakly, and messages that arrive after the shelf has been
     * collected are dropped.
     */
    public static class ProgressUpdateHandler extends Handler {
        WeakReference<AllBookShelfRefactor> mBookShelf;

        public ProgressUpdateHandler(AllBookShelfRefactor bookShelf) {
            mBookShelf = new WeakReference<AllBookShelfRefactor>(bookShelf);
        }

        @Override
        public void handleMessage(Message msg) {
            AllBookShelfRefactor bookShelf = mBookShelf.get();
            if (bookShelf == null) {
                return;
            }
            switch (msg.what) {
                case DOWNLOAD_BOOK:
                    DownStepInfo down = (DownStepInfo) msg.obj;
                    bookShelf.updateDownloadProgress(down);
                    break;
                case DOWNLOAD_APK:
                    // arg1 carries the apk download percentage.
                    int progress = msg.arg1;
                    bookShelf.updateApkDownloadProgress(progress);
                    break;
                case DOWNLOAD_APK_FAILED:

                    bookShelf.refresh();

                    break;
                default:
                    break;
            }
        }
    }


    private ProgressUpdateHandler progressHandler;

    /**
     * Reads the current "apk" download info, stores the new progress and repaints that row. With
     * no such download, nothing happens.
     */
    private void updateApkDownloadProgress(int progress) {
        DownStepInfo down = ChapterDownloadUtil.getDownLoadingInfo("apk");

        if (null != down) {
            down.progress = progress;
            updateBookProgressView(down);
        }
    }


    /**
     * Updates a row's progress bar directly, without a full refresh. Only rows on screen are
     * touched, by turning the adapter position into a child index: with first visible 4 and
     * downIndex 6, child 2 is updated. The bar hides once progress equals max.
     */
    private void updateBookProgressView(DownStepInfo down) {
        int downIndex = down.index;
        int progress = down.progress;
        int maxProgress = down.maxProgress;

        // The list's range is read first and replaced by the grid's range when the grid is
        // showing.
        int firstIndex = listView.getFirstVisiblePosition();
        int lastIndex = listView.getLastVisiblePosition();
        if (!isList) {
            firstIndex = gridView.getFirstVisiblePosition();
            lastIndex = gridView.getLastVisiblePosition();
        }

        if (downIndex >= firstIndex && downIndex <= lastIndex) {
            if (isList) {

                View item = listView.getChildAt(downIndex - firstIndex);
                if (item != null && item.getTag() instanceof AllBookShelfAdapter.ViewHolder) {
                    AllBookShelfAdapter.ViewHolder holder = (AllBookShelfAdapter.ViewHolder) item.getTag();
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setMax(maxProgress);
                    holder.progressBar.setProgress(progress);
                    // Only list rows get a status text; grid rows show just their progress bar.
                    holder.status.setText("图书下载中...");
                    if (maxProgress == progress) {
                        holder.progressBar.setVisibility(View.INVISIBLE);
                    }
                } else if (item != null && item.getTag() instanceof AllBookShelfAdapter.HeaderHolder) {
                    AllBookShelfAdapter.HeaderHolder headHolder = (AllBookShelfAdapter.HeaderHolder) item.getTag();
                    headHolder.headPBar.setVisibility(View.VISIBLE);
                    headHolder.headPBar.setMax(maxProgress);
                    headHolder.headPBar.setProgress(progress);
                    if (maxProgress == progress) {
                        headHolder.headPBar.setVisibility(View.INVISIBLE);
                    }
                }

            } else {
                View item = gridView.getChildAt(downIndex - firstIndex);
                if (item != null && item.getTag() instanceof AllBookShelfAdapter.ViewHolder) {
                    AllBookShelfAdapter.ViewHolder holder = (AllBookShelfAdapter.ViewHolder) item.getTag();
                    holder.progressBarInGrid.setVisibility(View.VISIBLE);
                    holder.progressBarInGrid.setMax(maxProgress);
                    holder.progressBarInGrid.setProgress(progress);
                    if (maxProgress == progress) {
                        holder.progressBarInGrid.setVisibility(View.INVISIBLE);
                    }
                } else if (item != null && item.getTag() instanceof AllBookShelfAdapter.HeaderHolder) {
                    AllBookShelfAdapter.HeaderHolder headHolder = (AllBookShelfAdapter.HeaderHolder) item.getTag();
                    headHolder.headPBar.setVisibility(View.VISIBLE);
                    headHolder.headPBar.setMax(maxProgress);
                    headHolder.headPBar.setProgress(progress);
                    if (maxProgress == progress) {
                        headHolder.headPBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    }


    /**
     * @param path 书籍源文件路径
     * @Title: startReader
     * @Description: 根据路径选择打开书籍插件
     */
    public void startReader(String path) {
        // -1 is passed as the book id when none is known.
        startReader(path, -1);
    }

    public void startReader(String path, long bookId) {
        // The plugin is tried first, and TorsaZaLauncher opens the book only when startPlugin
        // returns 0. Both casts require mContext to be an Activity.
        if (PluginUtil.startPlugin((Activity) mContext, path, 176) == 0) {
            TorsaZaLauncher.launch((Activity) mContext, path, bookId, 102);
        }
    }


    ////////////////////判断软件是否安装///////////////////////////////
    public boolean isApkInstalled(String appName) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = pm.queryIntentActivities(mainIntent, 0);
        Collections.sort(list, new ResolveInfo.DisplayNameComparator(pm));
        String fileName = "";
        for (ResolveInfo info : list) {
            fileName = (String) info.loadLabel(pm);
            if (fileName.contains(appName)) {
                installed = true;
                break;
            }
        }
        return installed;
    }


    /**
     * A single handler for the title bar buttons, the add-more button and the panel title,
     * dispatched on the view id.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.ibtn_shelf_user:
                SignManager.getInstance().openSignCenter(mContext);
                UmengEventService.SignTitleClick();
                break;
            case R.id.ibtn_more:
                bookShelfOperation.showDialog(isList, titleBar.getMoreBtn());
                break;
            case R.id.ibtn_search:
                // Without a network connection, the user is asked to turn it on. Search opens only
                // when ApplicationInfo.logined returns true.
                if (!AndroidHardware.networkIsAvailable(mContext)) //网络不可用
                {
                    ApplicationInfo.youNeedToOpenNet(mContext);
                } else {
                    if (ApplicationInfo.logined(mContext)) {
                        Intent searchIntent = new Intent(mContext, SearchPageActivity.class);
                        mContext.startActivity(searchIntent);
                    }
                }
                break;

            case R.id.btn_add_more_book:
                DialogUtils.showMoreBookDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss();
                        if (ValueUtil.isNotEmpty(storeListener)) {
                            storeListener.gotoBookStore();
                        }
                    }
                });
                break;
            // Tapping the title toggles the panel, and an opening from here counts as a click
            // open.
            case R.id.commend_title_layout:

                if (commendShow) {
                    hideCommend();
                } else {
                    showCommend(true);
                }

                break;
            default:
                break;
        }
    }

    /**
     * Tag of the last row read by a click handler. It is not cleared between clicks.
     */
    Object tag = null;

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
        if (null == bookShelfOperation) {
            return false;
        }
        bookShelfOperation.setDatas(history, dataModel, position, isCloud);

        if (ValueUtil.isListEmpty(dataModel)) {
            return false;
        }
        int len = dataModel.size();
        int lastIndex = len - 1;
        if (position > lastIndex) {
            return false;
        }

        try {
            ListItem item = null;
            if (position == 0) {
                item = dataModel.get(position);
                if (null != item) {
                    tag = item.tag;
                }
                // A row at index 0 whose tag is not a BookUrl is the advert row. It is handed to
                // AdverInfoManager only when at least one other row exists, and the shelf
                // refreshes afterwards. A null tag falls through to normal handling.
                if (!(tag instanceof BookUrl) && null != tag) {
                    if (len > 1) {
                        AdverInfoManager.getInstance().doAdvertLongClick(mContext, new NBSApiCallback() {

                            @Override
                            public void onFinished(Object response) {
                                refresh();
                            }
                        });
                    }
                    return true;
                }
            }

            // The last row is treated as the add-more entry and opens the book store dialog.
            if (position == lastIndex) {
                DialogUtils.showMoreBookDialog(mContext, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DialogUtils.dismiss();
                        if (ValueUtil.isNotEmpty(storeListener)) {
                            storeListener.gotoBookStore();
                        }
                    }
                });
            } else {
                final ListItem itemContent = dataModel.get(position);

                UIListener uiListener = new UIListener() {
                    @Override
                    public void notifyUI(Object... params) {
                        // The first parameter is the menu id chosen in the manage dialog, and it
                        // is passed on to bookShelfOperation.
                        int menuID = (Integer) params[0];
                        bookShelfOperation.onMenuCmd(menuID);
                    }
                };
                DialogUtils.showManagerBookDialog(mContext, itemContent, uiListener);

                UIListener uiListener2 = new UIListener() {
                    @Override
                    public void notifyUI(Object... params) {
                        bookShelfOperation.onMenuCmd(R.string.recent_page_delete);
                    }
                };
                // Also gives ReadHistoryData a listener that runs the delete command through
                // bookShelfOperation.
                ReadHistoryData.getInstance().setUIListener(uiListener2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks in quick succession are ignored.
        if (JSCatch.isJustClick()) {
            return;
        }


        int len = dataModel.size();
        // The last position opens the add-more dialog, the same as a long click on it.
        if (position == len - 1) {
            DialogUtils.showMoreBookDialog(mContext, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogUtils.dismiss();
                    if (ValueUtil.isNotEmpty(storeListener)) {
                        storeListener.gotoBookStore();
                    }
                }
            });
            return;
        }

        if (position < len) {
            ListItem item = dataModel.get(position);
            if (null != item) {
                tag = item.tag;
            }
        }
        // If position is out of range, tag keeps the value from the previous click.
        if (null != tag && tag instanceof BookUrl) {
            BookUrl rec = (BookUrl) tag;
            KJFileUrl fileUrl = KJFileUrl.parse(rec.url);
            if (fileUrl != null) {

                // The row whose URL equals pdfPath, in any letter case, starts the PDF plugin
                // install instead of opening a book; a false return shows a toast.
                if (pdfPath.equalsIgnoreCase(rec.url)) { //pdf格式

                    boolean bRet = PluginUtil.installPdfPlugin(mContext);
                    if (!bRet) {
                        Toast2.makeText(mContext, "此插件已经开启！", 1000).show();
                    }
                    return;
                }
                initReader(rec);
            }
        }
    }


    /**
     * For an updated book on a connected device, the local file is deleted before opening. After
     * opening, the callback clears isUpdated and saves the update time, so the next tap opens the
     * book normally.
     */
    private void onlineBook(final BookUrl recors, final KJFileUrl fileUrl) {

        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object response) {
                if (recors.isUpdated) {
                    recors.isUpdated = false;
                    StorageService.instance().updateVolumeUpdateTime(userName, recors.netBookId);
                }
            }
        };
        if (recors.isUpdated && AndroidHardware.networkIsAvailable(mContext)) {
            FileSystem.deleteFile(fileUrl.filePath);
        }
        ChargeCenter manager = new ChargeCenter(mContext);
        manager.BookshelfOpen(mContext, recors.netBookId, callback, false);
    }

    /**
     * Three cases. If the file exists, it is added to the shelf when supported and opened. If the
     * path is a directory, innerFilePath is appended and that file is tried. Otherwise the
     * invalid-book dialog is shown.
     */
    private void offlineBook(final BookUrl rec, final KJFileUrl fileUrl, String realFilePath) {

        if (!FileSystem.fileIsExist(realFilePath)) {
            if (FileSystem.dirIsExist(realFilePath)) {
                // Only this joined path is checked; startReader below still receives rec.url.
                realFilePath = realFilePath + "/" + fileUrl.innerFilePath;
                if (!FileSystem.fileIsExist(realFilePath)) {
                    UIFactory.deleteInvalidBookDlg(mContext, new UIFactory.DlalogClickListener() {

                        @Override
                        public void onClickOk() {
                            // On confirm, the record is deleted, a home shortcut with the book's
                            // title is removed if one exists, and the shelf is rebuilt.
                            StorageService.instance().deleteBookById(rec.bookId);
                            String title = FileSystem.getBooknameFromPath(fileUrl.filePath);

                            boolean isExist = AndroidUtil.isShortCutExist(mContext, title);
                            if (isExist) {
                                //删除快捷建
                                AndroidUtil.deleteShortCut(mContext,
                                        rec.url, title);
                            }
                            refresh();
                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });

                } else {
                    if (PluginUtil.isSupported(rec.url)) {
                        UIFactory.addToShelf((Activity) mContext, rec.url);
                    }
                    startReader("file://" + rec.url, rec.netBookId);
                }
            } else {
                UIFactory.deleteInvalidBookDlg(mContext, new UIFactory.DlalogClickListener() {

                    @Override
                    public void onClickOk() {
                        StorageService.instance().deleteBookById(rec.bookId);

                        String title = FileSystem.getBooknameFromPath(fileUrl.filePath);
                        boolean isExist = AndroidUtil.isShortCutExist(mContext, title);
                        if (isExist) {
                            //删除快捷建
                            AndroidUtil.deleteShortCut(mContext,
                                    rec.url, title);
                        }
                        refresh();
                    }

                    @Override
                    public void onClickCancel() {

                    }
                });
            }

        } else {
            //判断是否是支持的类型，决定是否添加到书架中
            if (PluginUtil.isSupported(rec.url)) {
                UIFactory.addToShelf((Activity) mContext, rec.url);
            }
            startReader("file://" + rec.url, rec.netBookId);
        }
    }

    /**
     * Nothing happens when the URL cannot be parsed. A KOT extension goes online; every other file
     * is opened from the local path returned by getRealFilePath2.
     */
    private void initReader(final BookUrl rec) {
        KJFileUrl fileUrl = KJFileUrl.parse(rec.url);

        if (null != fileUrl) {
            if (pdfPath.equalsIgnoreCase(rec.url)) {
                //如果pdf插件没安装，弹窗安装
                boolean bRet = PluginUtil.installPdfPlugin(mContext);
                if (!bRet) {
                    Toast2.makeText(mContext, "此插件已经开启！", 1000).show();
                }
                return;
            }
            String realFilePath = fileUrl.getRealFilePath2();

            String extension = FileInfo.getFileExeName(fileUrl.filePath);
            boolean isOnline = extension != null
                    && extension.equalsIgnoreCase("KOT");
            if (isOnline) {
                onlineBook(rec, fileUrl);
            } else {
                offlineBook(rec, fileUrl, realFilePath);
            }
        }
    }

    @Override
    public void refreshShelf() {
        // Called by bookShelfOperation and after the last recommendation detail arrives.
        refresh();
    }

    @Override
    public void refreshStyle(boolean isList) {
        // Both this view's flag and the adapter's flag are set before switching, because
        // setBookView and the adapter each read their own copy. adapter must already exist.
        this.isList = isList;
        adapter.isList = isList;
        switchBookShelfView();
    }

    /**
     * Handles each finished download. An apk starts the package installer and returns at once,
     * which also skips clearAllFinishedTask. A book file gets its cover copied and is added to the
     * read history. Any Error or Exception outside the inner catches is swallowed.
     */
    private IDownloadTaskObserver observer = new DownloadTaskObserverBase() {
        @Override
        public void onFinish(DownloadTask task) {
            try {
                do {
                    if (null != task && null != task.savePath && FileSystem.fileIsExist(task.savePath)) {
                        String extName = FileInfo.getFileExeName(task.savePath);
                        if (extName != null && extName.equalsIgnoreCase("apk")) {
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setDataAndType(
                                    Uri.parse("file://" + task.savePath), "application/vnd.android.package-archive");
                            mContext.startActivity(intent);

                            // "Null" is sent when the task has no description.
                            UserAnalyticsService.onEvent((Activity) mContext, "onDownload", task.desc == null ? "Null" : task.desc);
                            return;
                        }

                        if (KJFileFactory.isKJFile(extName)) {
                            try {
                                if (null != task.tag) {
                                    if (task.tag instanceof NBSBookVolume) {
                                        NBSBookVolume vol = (NBSBookVolume) task.tag;
                                        if (null != vol.owner) {
                                            // The cover is fetched into the image cache if
                                            // missing, then copied into the cover folder under the
                                            // volume name with the cover URL's extension. Spaces
                                            // are removed from the whole destination path, so "My
                                            // Book" with a .jpg cover becomes "MyBook.jpg".
                                            File coverFile = WebImageView.getCacheImage(mContext, vol.owner.coverUrl);
                                            if (!coverFile.exists()) {
                                                WebImageView.copyUrl(vol.owner.coverUrl, coverFile, false);
                                            }

                                            if (coverFile.exists()) {
                                                String dstFile = StorageService.getCoverfDir() + "/"
                                                        + vol.name + "." + FileInfo.getFileExeName(URLDecoder.decode(vol.owner.coverUrl));

                                                dstFile = dstFile.replaceAll(" ", "");
                                                FileSystem.copyFile(coverFile.getAbsolutePath(), dstFile, false);
                                            }
                                        }

                                        if ("KEB".equalsIgnoreCase(extName)) {
                                            KJTextFileKeb.writeDRMInfo(task.savePath, DRMService.KEY);
                                        }

                                    } else if (task.tag instanceof BookInfo) {
                                        // pre is the current extension and realPre the archive
                                        // type detected from the content. For example,
                                        // "/d/book.txt" that turns out to be a zip is renamed to
                                        // "/d/book.zip" and savePath follows. A file already named
                                        // .zip is left as it is.
                                        String pre = "." + FileInfo.getFileExeName(task.savePath);
                                        String name = FileInfo.getFileNameWithoutExeName(task.savePath);
                                        String realPre = null;

                                        if (KJFileFactory.isRarFile(task.savePath)) {
                                            realPre = ".rar";
                                        } else if (KJFileFactory.isZipFile(task.savePath)) {
                                            realPre = ".zip";
                                        }

                                        if (null != pre && null != realPre && pre.equalsIgnoreCase(realPre)) {
                                                //判断是否需要进行修改扩展名的重名处理
                                                realPre = null;
                                        }

                                        if (realPre != null) {
                                            File temp = new File(task.savePath);
                                            String preFix = null;
                                            if (name != null) {
                                                preFix = new File(temp.getParent(), name + realPre).getPath();
                                            } else {
                                                preFix = task.savePath + realPre;
                                            }
                                            try {
                                                File preF = new File(preFix);
                                                // An existing file at the target name is deleted
                                                // first. If the rename fails, savePath keeps the old
                                                // name.
                                                if (preF.exists() && preF.isFile()) {
                                                    preF.delete();
                                                }
                                                if (temp.renameTo(preF)) {
                                                    task.savePath = preFix;
                                                }
                                            } catch (Exception ex) {

                                            }
                                        }

                                        // The BookInfo cover is copied under the task description
                                        // rather than the file name, and only when a file name
                                        // could be derived.
                                        BookInfo info = (BookInfo) task.tag;
                                        File cover = WebImageView.getCacheImage(mContext, info.cover);
                                        if (cover.exists()) {
                                            if (name != null) {
                                                String dstFile = StorageService.getCoverfDir() + "/" + task.desc + "."
                                                        + FileInfo.getFileExeName(info.cover);
                                                FileSystem.copyFile(cover.getAbsolutePath(), dstFile, false);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            } catch (Error ex) {
                                ex.printStackTrace();
                            }

                            if (null != ApplicationInfo.history) {
                                String ext = FileInfo.getFileExeName(task.savePath);
                                // Cover image files are not added to the history.
                                boolean isCover = !StringUtil.isEmpty(ext) && KJFileFactory.isCoverFile(ext);
                                if (!isCover) {
                                    BookUrl url = new BookUrl(task.savePath);
                                    url.lastReadBmc = new BookmarkWithContent();
                                    // An existing record for the same path is reused, so
                                    // downloading a book again updates its entry instead of adding
                                    // a second one.
                                    BookUrl ret = ApplicationInfo.history.find(url);
                                    if (null != ret) {
                                        url = ret;
                                    }

                                    if ("KEB".equalsIgnoreCase(extName) && task.tag instanceof NBSBookVolume) {
                                        NBSBookVolume vol = (NBSBookVolume) task.tag;
                                        // For a KEB volume with a positive index, the bookmark is
                                        // set to that chapter so reading starts there.
                                        if (vol.index > 0) {
                                            url.lastReadBmc = KJTextFileKeb.getChapter(task.savePath, vol.index);
                                        }
                                    }

                                    url.initTime();
                                    // Records that add pushes out of the history are deleted from
                                    // storage before the whole history is saved.
                                    List<BookUrl> deletedHistory = ApplicationInfo.history.add(url, true);
                                    if (null != StorageService.instance()) {
                                        StorageService.instance().deleteReadHistory(deletedHistory);
                                        url.id = 0;
                                        StorageService.instance().saveReadHistory(ApplicationInfo.history);
                                    }

                                    bookShelfOperation.refreshFaceBook();

                                    //KEB图书的说明
                                    if ("KEB".equalsIgnoreCase(extName) && task.tag instanceof NBSBookVolume) {
                                        String info = "图书《" + ((NBSBookVolume) task.tag).name + "》"
                                                + "已经下载完毕，请至“书架”阅读本书";
                                        ToastHelper.show(mContext, info);
                                    } else {
                                        // The toast appears only when the description differs from
                                        // the last one. Starting from "", the descriptions "A",
                                        // "A", "B" give a toast for the first "A", none for the
                                        // second, and one for "B".
                                        if (downName != null && task.desc != null && !downName.equals(task.desc)) { //根据desc判断是否一本书
                                            ToastHelper.show(mContext, "下载完毕，已放入书架");
                                        }
                                        downName = task.desc;
                                    }
                                }
                            }
                        }
                    }
                } while (false);

                // Runs after every non-apk finish, including files that are not book files.
                DownloadService.instance().clearAllFinishedTask();
            } catch (Error ex) {

            } catch (Exception ex) {
            }
        }
    };

    /**
     * Description of the last finished download, used to show only one toast per book.
     */
    private String downName = "";


    /**
     * This class only calls gotoBookStore.
     */
    public interface OnBookStoreListener {
        void gotoBookStore();

        void OnLoadBookStore();

        void gotoUserCenter();
    }

    /**
     * Compared, ignoring letter case, with a record's URL to recognise the PDF plugin entry.
     */
    private String pdfPath = "/开卷PDF插件.apk";

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so the observer is only attached while
        // the view is in a window and isCloud is false.
        if (!isCloud && null != DownloadService.instance()) {
            DownloadService.instance().addObserver(observer);
        }
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isCloud && null != DownloadService.instance()) {
            DownloadService.instance().removeObserver(observer);
        }
    }

    private void setGuideTitleImg(boolean isSign) {
        Drawable drawable;

        if (isSign) {
            drawable = getResources().getDrawable(R.drawable.sign_title_fuli);
        } else {
            drawable = getResources().getDrawable(R.drawable.shelf_reconmend);
        }


        // setCompoundDrawables uses the drawable's current bounds, so they are set to the
        // drawable's minimum size first; without them the icon would not show.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        guideTitle.setCompoundDrawables(drawable, null, null, null);
    }


    /**
     * Set when the advert panel is shown. It stops refreshSignDatas from switching the panel to
     * sign mode.
     */
    public boolean commendIsShow;

    /**
     * Sign mode shows the panel only when getIssn returns 1 and otherwise closes it. Advert mode
     * always shows guideView and sets commendIsShow. Both modes open the panel through
     * showCommend(false).
     */
    private void commendShowSet(boolean isSign, String title) {

        if (isSign) {
            SignInfo info = SignManager.getInstance().getSignInfo();
            if (info != null && info.getIssn() == 1) {
                setGuideTitleImg(isSign);
                guideTitleLayout.setVisibility(VISIBLE);
                signView.setVisibility(VISIBLE);
                guideView.setVisibility(GONE);
                guideTitle.setText(title);
                showCommend(false);
            } else {
                closeCommend();
            }

        } else {
            setGuideTitleImg(isSign);
            commendIsShow = true;
            guideTitleLayout.setVisibility(VISIBLE);
            signView.setVisibility(GONE);
            guideView.setVisibility(VISIBLE);
            guideTitle.setText(title);
            showCommend(false);
        }
    }

    @Override
    public void onRefreshTitle(String title) {

        // guideView reports a title once it has adverts, which switches the panel to advert mode.
        commendShowSet(false, title);
    }

    @Override
    public void onRefreshShelf() {
        refresh();
    }

    @Override
    public void onShowSignView() {

        // Also reached from preloadAdvert when no advert list is available.
        commendShowSet(true, getContext().getString(R.string.sign_title1));
    }

    @Override
    public void hideBack(boolean BackToBookStore) {
        // true hides the back arrow and sets the more button to the list icon; false shows the
        // arrow and sets the other icon. Nothing changes if the arrow view was not found.
        if (mBackView != null) {
            if (BackToBookStore) {
                mBackView.setVisibility(GONE);
                titleBar.getMoreBtn().setImageResource(R.drawable.liebiao_selector);
            } else {
                mBackView.setVisibility(VISIBLE);
                titleBar.getMoreBtn().setImageResource(R.drawable.shelf_list_open);
            }
        }
    }
}
