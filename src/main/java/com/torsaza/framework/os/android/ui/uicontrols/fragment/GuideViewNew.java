/*
 * Shows one shelf recommendation, taken from the first AdvertInfo of a list, as a full-width ad
 * image, as a book with read and collect buttons, or as a booklist with a details button, and it
 * reacts to taps on it. refreshData fills info, commendType and mBookId, and onClick later reads
 * them, so taps only act on a recommendation after a refresh has accepted it. Reading or
 * collecting a book goes through getBookInfo. It checks the cloud history first; otherwise it
 * fetches the book's details, then reads the book online or adds it to the cloud shelf through
 * addBook. The host learns of changes through OnRefreshCommend: a title to show, a shelf to
 * reload, or a request for its sign view when there is nothing to recommend.
 */
package com.torsaza.framework.os.android.ui.uicontrols.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsaza.framework.advert.AdverInfoManager;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceFactory;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.domain.AdvertInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WebImageView;
import com.torsaza.framework.os.android.util.DensityUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.util.List;

public class GuideViewNew extends LinearLayout implements View.OnClickListener {

    /**
     * Values of AdvertInfo.getiAdvType that choose the layout. Any other type takes the non-ad
     * branch of refreshData and leaves every visibility as it was.
     */
    public static final String COMMEND_TYPE_BOOK = "11";
    public static final String COMMEND_TYPE_BOOKLIST = "12";
    public static final String COMMEND_TYPE_AD = "13";
    /**
     * Starts at the ad type, so the type checks in onClick compare against a non-null value even
     * before refreshData has run.
     */
    private String commendType = COMMEND_TYPE_AD;
    private Context mContext;
    private LinearLayout mBackLl;
    private WebImageView mCoverIv;
    private TextView mGuideDetailTitleTv;
    private TextView mGuideDetailTv;
    private TextView mAuthorTv;
    private WebImageView mAdCover;
    /**
     * Texts cached from the current AdvertInfo. The author text carries the localized author label
     * as a prefix, or is empty when there is no author.
     */
    private String imgUrl, commendTitle, commendDetailTitle, commendDetail,
            authorName;
    private String mBookId;

    private Button readBtn, collectBtn;
    /**
     * The read button's label as inflated. It is kept so a book can restore it after a booklist
     * has replaced it with the details label.
     */
    private CharSequence readBtnText;
    /**
     * The recommendation now shown. It stays null until refreshData accepts an item, and while it
     * is null the read and ad-image taps do nothing.
     */
    private AdvertInfo info;

    private OnRefreshCommend refreshListener;

    /**
     * Callbacks to the host. Each call is skipped when no listener has been set.
     */
    public interface OnRefreshCommend {
        void onRefreshTitle(String title);

        void onRefreshShelf();

        void onShowSignView();
    }

    public void setRefreshListener(OnRefreshCommend mListener) {
        this.refreshListener = mListener;
    }

    public GuideViewNew(Context context) {
        this(context, null);
    }

    public GuideViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initUI();
    }

    /**
     * Uses only the first list element. On an empty list, a null first element, a book with no id
     * or a book already stored for the user, it requests the sign view and returns before
     * onRefreshTitle is called. A missing title, detail title or detail falls back to the app
     * name, while a missing author leaves the author text empty.
     */
    public void refreshData(List<AdvertInfo> adverInfoList) {

        if (!ValueUtil.isListNotEmpty(adverInfoList)) {
            // 无数据时
            showSignView();
            return;
        }

        info = adverInfoList.get(0);
        if (info == null) {
            showSignView();
            return;
        }
        Resources res = mContext.getResources();
        commendType = info.getiAdvType();
        commendTitle = StringUtil.isEmpty(info.getVcThrTitle()) ? res
                .getString(com.torsaza.framework.hd.R.string.app_name) : info.getVcThrTitle();
        imgUrl = info.getVcImgUrl();

        // Ad items show only the screen-wide image and hide the book area.
        if (commendType.equals(COMMEND_TYPE_AD)) {
            // 广告栏显示广告图片
            setCoverImg(mAdCover, imgUrl, true);
            commendUISet(false, false);
        } else {
            commendDetailTitle = StringUtil.isEmpty(info.getVcAdvName()) ? res
                    .getString(com.torsaza.framework.hd.R.string.app_name) : info.getVcAdvName();
            commendDetail = StringUtil.isEmpty(info.getVcSecTitle()) ? res
                    .getString(com.torsaza.framework.hd.R.string.app_name) : info.getVcSecTitle();
            authorName = StringUtil.isEmpty(info.getVcFstTitle()) ? ""
                    : res
                    .getString(com.torsaza.framework.hd.R.string.shelf_commend_auther)
                    + info.getVcFstTitle();
            if (commendType.equals(COMMEND_TYPE_BOOK)) {
                mBookId = info.getVcGoUrl();
                if (mBookId == null) {
                    showSignView();
                    return;
                }
                // A book the current user already has is not recommended again.
                // checkBookInShelf(String) treats a non-numeric id as not stored.
                if (checkBookInShelf(mBookId)) {
                    showSignView();
                    return;
                } else {
                    commendUISet(true, true);
                    // Restores the inflated label, because an earlier booklist refresh may have
                    // replaced it.
                    readBtn.setText(readBtnText);
                    mAuthorTv.setText(authorName);
                }
            } else if (commendType.equals(COMMEND_TYPE_BOOKLIST)) {
                // Booklists reuse the read button with a details label; the collect button and
                // author line are hidden.
                readBtn.setText(res
                        .getString(com.torsaza.framework.hd.R.string.shelf_commend_detail_btn));
                commendUISet(true, false);
            }

            // Non-ad items use the fixed-size cover, sized by adjustImgViewWH.
            setCoverImg(mCoverIv, imgUrl, false);

            mGuideDetailTitleTv.setText(commendDetailTitle);
            mGuideDetailTv.setText(commendDetail);

        }

        // The host receives the title only when an item was actually displayed.
        if (refreshListener != null)
            refreshListener.onRefreshTitle(commendTitle);
    }

    /**
     * The collect button and author line are shown only for a collectable book and hidden
     * otherwise.
     */
    private void commendUISet(boolean isBook, boolean isCollect) {
        if (isBook) {
            // 图书栏
            if (isCollect) {
                collectBtn.setVisibility(View.VISIBLE);
                mAuthorTv.setVisibility(View.VISIBLE);
            } else {
                collectBtn.setVisibility(View.GONE);
                mAuthorTv.setVisibility(View.GONE);
            }
            readBtn.setVisibility(View.VISIBLE);
            mBackLl.setVisibility(View.VISIBLE);
            mAdCover.setVisibility(View.GONE);

        } else {
            // 广告栏
            mBackLl.setVisibility(View.GONE);
            mAdCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when no listener is registered.
     */
    private void showSignView() {

        if (refreshListener != null)
            refreshListener.onShowSignView();
    }

    /**
     * The cover's height is this multiple of its width, not a size of its own.
     */
    private static float COVER_IMG_HEIGHT = 1.35f;
    /**
     * The cover width, passed through DensityUtil.dip2px to get pixels.
     */
    private static float COVER_IMG_WIDTH = 86.666664f;

    /**
     * For example, if dip2px returns 260 px, the height is (int)(260 * 1.35) = 351 px. The cover
     * must sit in a RelativeLayout, or the cast of its layout params fails.
     */
    private void adjustImgViewWH() {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mCoverIv.getLayoutParams();

        params.width = DensityUtil.dip2px(mContext, COVER_IMG_WIDTH);
        params.height = (int) (params.width * COVER_IMG_HEIGHT);
        mCoverIv.setLayoutParams(params);
    }

    private void adjustADWH() {
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAdCover.getLayoutParams();

        params.width = dm.widthPixels;
        // Integer division gives a 3:1 strip across the screen: 1080 px wide becomes 360 px high,
        // and 1000 px becomes 333.
        params.height = params.width / 3;
        mAdCover.setLayoutParams(params);
    }

    private void initUI() {
        // The layout is inflated without a parent and then added, so its own root becomes a child
        // of this view.
        View v = LayoutInflater.from(mContext).inflate(
                com.torsaza.framework.hd.R.layout.shelf_commend_view, null);
        addView(v);
        mBackLl = ((LinearLayout) v.findViewById(com.torsaza.framework.hd.R.id.ll_back));
        mCoverIv = ((WebImageView) v.findViewById(com.torsaza.framework.hd.R.id.img));
        mGuideDetailTitleTv = ((TextView) v
                .findViewById(com.torsaza.framework.hd.R.id.commend_book_title_txt));
        mGuideDetailTv = ((TextView) v
                .findViewById(com.torsaza.framework.hd.R.id.commend_book_detail_txt));
        mAuthorTv = ((TextView) v.findViewById(com.torsaza.framework.hd.R.id.commend_book_detail_author));

        readBtn = ((Button) v.findViewById(com.torsaza.framework.hd.R.id.commend_book_btn1));
        readBtnText = readBtn.getText();
        collectBtn = ((Button) v.findViewById(com.torsaza.framework.hd.R.id.commend_book_btn2));
        mAdCover = (WebImageView) v.findViewById(com.torsaza.framework.hd.R.id.ad_img);

        // All four tappable areas route to onClick, which dispatches on the view id.
        readBtn.setOnClickListener(this);
        collectBtn.setOnClickListener(this);
        mAdCover.setOnClickListener(this);
        mBackLl.setOnClickListener(this);


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The read button and the ad image share one path. A book is read through getBookInfo,
            // and any other type opens the item's link through AdverInfoManager; each records a
            // usage event.
            case com.torsaza.framework.hd.R.id.commend_book_btn1:// 阅读
            case com.torsaza.framework.hd.R.id.ad_img:
                if (info == null)
                    break;
                if (commendType.equals(COMMEND_TYPE_BOOK)) {

                    getBookInfo(1);

                    UmengEventService.CommendBookRead();
                } else {
                    if (commendType.equals(COMMEND_TYPE_BOOKLIST)) {
                        UmengEventService.CommendBookList();
                    } else if (commendType.equals(COMMEND_TYPE_AD)) {
                        UmengEventService.CommendAD();
                    }
                    AdverInfoManager.getInstance().openWAP(mContext, info);
                }
                break;
            // Collect does not check info. getBookInfo stops on an empty mBookId instead.
            case com.torsaza.framework.hd.R.id.commend_book_btn2:// 收藏

                getBookInfo(2);
                UmengEventService.CommendBookAddShelf();
                break;
            // Tapping the book area opens its store page only for books, only with a network
            // connection and only when logged in. Without a network, the user is prompted to turn
            // it on.
            case com.torsaza.framework.hd.R.id.ll_back:
                if (commendType.equals(COMMEND_TYPE_BOOK)) {
                    if (!AndroidHardware.networkIsAvailable(mContext)) {
                        ApplicationInfo.youNeedToOpenNet(mContext);
                    } else {
                        if (ApplicationInfo.logined(mContext)) {
                            String url = ApplicationInfo.nbsApi.getGuideUrl(mContext,
                                    info);
                            if (StringUtil.isEmpty(url))
                                return;
                            // This cast requires the view to have been created with an Activity
                            // context.
                            OnlineBookStoreActivity
                                    .open(
                                            (Activity) mContext,
                                            url,
                                            null,
                                            null,
                                            com.torsaza.framework.hd.R.string.recent_page_book_store);
                            UmengEventService.CommendBookDetail();
                        }
                    }
                }
                break;

        }
    }

    /**
     * A type of 1 reads the book, and any other value collects it. A book found in the cloud
     * history is opened from the shelf, or reported as already collected. Otherwise its details
     * are fetched behind a wait dialog and handed to readBook or addBook, and a result that is not
     * an NBSBookInfo is ignored without notice.
     */
    private void getBookInfo(final int type) {
        if (StringUtil.isEmpty(mBookId)) {
            return;
        }

        // This uses the cloud-history check, unlike refreshData, which looks for a stored
        // bookmark.
        if (checkBookInShelf()) {
            if (type == 1) {
                readBook(null, true);
            } else {
                ToastHelper.show(
                        mContext,
                        mContext.getResources().getString(
                                com.torsaza.framework.hd.R.string.have_allready_collect));
            }
        } else {
            NBSApiCallback nbsApiCallback = new NBSApiCallback() {

                @Override
                public void onFinished(Object result) {
                    if (result instanceof NBSBookInfo) {
                        if (type == 1) {
                            readBook((NBSBookInfo) result, false);
                        } else {
                            addBook((NBSBookInfo) result);
                        }
                    }
                }

                @Override
                public void onFailed(NBSError error) {
                    ToastHelper.show(
                            mContext,
                            mContext.getResources().getString(
                                    com.torsaza.framework.hd.R.string.collect_net_error));
                }
            };
            ApplicationInfo.nbsApi.getBookDetails(mContext, mBookId,
                    nbsApiCallback, new WaitDialog(mContext, true));
        }
    }

    /**
     * Returns without notice when there is no external storage path or no user name. The local
     * path is the online cache dir, then the user name, then the book name with a .kot extension,
     * built through KJFileUrl.makePath with "0". Only a reply equal to the String "1" counts as
     * success; it also asks the host to reload its shelf.
     */
    private void addBook(NBSBookInfo bookInfo) {
        String externalCacheDir = AndroidHardware
                .getExternalStoragePath();
        if (null == externalCacheDir) {
            return;
        }
        BookUrl bookUrl;
        OnlineResource resource = OnlineResourceFactory
                .getOnlineResource(bookInfo);
        String userNmae = ApplicationInfo.nbsApi.getUserName();
        if (StringUtil.isEmpty(userNmae))
            return;
        String fileName = KJFileUrl.makePath(StorageService.getOnlineCacheDir()
                + "/" + userNmae + "/" + bookInfo.name + ".kot", "0");
        bookUrl = new BookUrl(fileName);
        // The new entry starts with an empty last-read bookmark and a freshly initialized time.
        bookUrl.lastReadBmc = new BookmarkWithContent();
        bookUrl.initTime();

        NBSApiCallback nbsApiCallback = new NBSApiCallback() {

            @Override
            public void onFinished(Object data) {
                if (data instanceof String && data.equals("1")) {
                    ToastHelper.show(
                            mContext,
                            com.torsaza.framework.hd.R.string.collect_success);
                    if (refreshListener != null)
                        refreshListener.onRefreshShelf();
                } else {
                    ToastHelper.show(
                            mContext,
                            mContext.getResources().getString(
                                    com.torsaza.framework.hd.R.string.collect_net_error));
                }
            }

            @Override
            public void onFailed(NBSError error) {
                ToastHelper.show(
                        mContext,
                        mContext.getResources().getString(
                                com.torsaza.framework.hd.R.string.collect_net_error));
            }
        };

        SyncUtil.addCloudBook("cll", bookUrl, resource,
                mContext, true, nbsApiCallback, bookInfo.cv, bookInfo.coid,
                bookInfo.rwy);


    }

    /**
     * Online books go to ChargeCenter.OnlineRead with the fetched info. Shelf books are opened by
     * mBookId parsed as a long, and bookInfo is not used for them.
     */
    private void readBook(NBSBookInfo bookInfo, boolean isShelf) {
        ChargeCenter mChargeCenter = new ChargeCenter(mContext);
        if (!isShelf)
            mChargeCenter.OnlineRead(bookInfo);
        else
            mChargeCenter.BookshelfOpen(mContext,
                    Long.parseLong(mBookId), null, false);
    }

    /**
     * Compares mBookId as text with each cloud history entry's netBookId. Any exception during the
     * scan, such as a missing history, yields false.
     */
    private boolean checkBookInShelf() {
        try {
            int len = ApplicationInfo.cloudHistory.size();
            for (int i = 0; i < len; i++) {
                if (String.valueOf(ApplicationInfo.cloudHistory.get(i).netBookId).equals(mBookId))
                    return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Parses the id as a long and asks StorageService for this user's bookmark. A parse error or
     * any other exception counts as not on the shelf.
     */
    private boolean checkBookInShelf(String bookId) {
        try {
            Long bookid = Long.parseLong(bookId);
            if (StorageService.instance().getBookNetMark(getUserName(),
                    bookid) != null)
                return true;
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Prefers the live API user name, then the stored login info, and returns null when neither
     * exists.
     */
    private String getUserName() {
        if (ApplicationInfo.nbsApi.getUserName() == null) {
            NBSLoginInfo nbsLoginInfo = StorageService.instance()
                    .loadNBSLoginInfo();
            if (nbsLoginInfo != null) {
                return nbsLoginInfo.userName;
            }
        } else {
            return ApplicationInfo.nbsApi.getUserName();
        }

        return null;
    }

    /**
     * 设置封面
     */
    private void setCoverImg(WebImageView coverImageView, String coverImgUrl, boolean isAd) {
        if (isAd) {
            adjustADWH();
        } else {
            adjustImgViewWH();
        }

        if (coverImgUrl == null) {
            // 未设置封面时，设置默认封面
            coverImageView
                    .setImageResource(com.torsaza.framework.hd.R.drawable.shelf_cover_defalt_list);
        } else {
            coverImageView.setImageUrl(coverImgUrl, 320);
        }
    }
}
