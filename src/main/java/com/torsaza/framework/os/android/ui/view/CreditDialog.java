/*
 * Shows a share dialog in two modes chosen by which setShareUtil overload ran last. In list mode
 * it shows the user's point total, links to score pages, and radio buttons that pick which list
 * entry to share. In site mode only the share and copy row is shown. show() displays the window,
 * then initView binds views on every call, and list mode also starts an asynchronous point fetch.
 * Share and point results return through callbacks posted to mHandler, which updates the total,
 * dismisses the dialog and shows toasts on the handler's thread.
 */
package com.torsaza.framework.os.android.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.OneShareInfo;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.share.OneShareCallBack;
import com.torsaza.framework.os.android.share.OneShareHelper;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;

import java.util.List;

@SuppressLint("HandlerLeak")
public class CreditDialog extends AlertDialog {
    private boolean isShowed = false;

    private Context mContext;
    private LayoutInflater mInflater;

    private ImageView close;
    private LinearLayout ll_top;
    private TextView tv_exchange, tv_getmoney, tv_getmore, shareWX, shareQzone, shareWeibo, copy;
    private RadioGroup mRadioGroup;
    private RadioButton rBtn1, rBtn2, rBtn3;
    private View mView;
    OneShareHelper oneShareHelper;

    private OneShareUtil mOneShareUtil;
    private List<OneShareUtil> mOneShareUtils;
    /**
     * Also serves as the index into mOneShareUtils. The default 1 equals SHARE_TYPE_JOKE, so the
     * second list entry is shared until a radio button changes it.
     */
    private int mShareType = 1; // 分享的内容类型(0:书；1：段子;2:资讯)
    private String mBookName;
    private String mBookId;
    /**
     * True in title/url mode. It hides the top section, skips the point fetch, and keeps book name
     * and id off the shared item.
     */
    private boolean mFromSite;

    public CreditDialog(Context context) {
        this(context, R.style.Theme_Dialog_Base);
    }

    public CreditDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public void show() {
        if (!isShowed) {
            isShowed = true;
        }

        // super.show() runs before initView, so the window exists when initView sets its
        // attributes and content view.
        super.show();
        initView();

        // Only list mode fetches points, because the points label is bound only in that mode.
        if (!mFromSite) {
            getSumCredit(); // 获取总积分
        }
    }

    public void setShareUtil(List<OneShareUtil> oneShareUtils, String bookName, String bookId) {
        // The mode switches even for a null list, but then the book name, id and list keep their
        // earlier values.
        mFromSite = false;
        if (oneShareUtils != null) {
            // A blank name becomes a fixed fallback word, and any other name is wrapped in title
            // marks. The result is what the first radio button's format string receives.
            if (StringUtil.isEmpty(bookName)) {
                bookName = "书";
            } else {
                bookName = "《" + bookName + "》";
            }
            mBookName = bookName;
            mBookId = bookId;
            mOneShareUtils = oneShareUtils;
        }
    }

    /**
     * Builds one share item holding just the title and url. mShareType keeps whatever value it
     * had, and that value is still sent to the event logging on share.
     */
    public void setShareUtil(String title, String url) {
        mFromSite = true;
        mOneShareUtil = new OneShareUtil();
        mOneShareUtil.setShareTitle(title);
        mOneShareUtil.setShareTitleUrl(url);
    }

    /**
     * 设置Dialog视图
     */
    public void initView() {
        // Inflated once and reused, so repeated show() calls keep the same views and their checked
        // radio state.
        if (mView == null) {
            mView = mInflater.inflate(R.layout.dlg_credit_share, null);
        }

        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        // WRAP_CONTENT on both axes sizes the window to the layout instead of the theme's default
        // width.
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(layoutParams);
        getWindow().setGravity(Gravity.CENTER);
        this.setCanceledOnTouchOutside(true);
        this.setContentView(mView);

        // Site mode never looks up the top-section views, so those fields stay null there. Only
        // the list-mode paths touch them.
        if (mFromSite) {
            ll_top = (LinearLayout) mView.findViewById(R.id.top_layout);
            ll_top.setVisibility(View.GONE);
        } else {
            ll_top = (LinearLayout) mView.findViewById(R.id.top_layout);
            ll_top.setVisibility(View.VISIBLE);
            close = (ImageView) mView.findViewById(R.id.close);
            tv_exchange = (TextView) mView.findViewById(R.id.tv_exchange);
            tv_getmoney = (TextView) mView.findViewById(R.id.tv_getmoney);
            tv_getmore = (TextView) mView.findViewById(R.id.tv_getmore);

            mRadioGroup = (RadioGroup) mView.findViewById(R.id.content_group);
            rBtn1 = (RadioButton) mView.findViewById(R.id.rb_1);
            rBtn2 = (RadioButton) mView.findViewById(R.id.rb_2);
            rBtn3 = (RadioButton) mView.findViewById(R.id.rb_3);

            close.setOnClickListener(listener);
            tv_getmoney.setOnClickListener(listener);
            tv_getmore.setOnClickListener(listener);
            mRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

            // Underlines the whole current label of the more-points link, taking its text from the
            // layout rather than a fixed string.
            String sText = tv_getmore.getText().toString();
            SpannableString sp = new SpannableString(sText);
            sp.setSpan(new UnderlineSpan(), 0, sText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tv_getmore.setText(sp);

            // Fills the resource format string with the decorated book name stored by
            // setShareUtil. It is rebuilt on each show.
            rBtn1.setText(String.format(mContext.getResources().getString(R.string.share_dlg_content1), mBookName));
        }

        shareWX = (TextView) mView.findViewById(R.id.iv_wxpyq);
        shareQzone = (TextView) mView.findViewById(R.id.iv_qzone);
        shareWeibo = (TextView) mView.findViewById(R.id.iv_weibo);
        copy = (TextView) mView.findViewById(R.id.iv_copy);

        shareWX.setOnClickListener(listener);
        shareQzone.setOnClickListener(listener);
        shareWeibo.setOnClickListener(listener);

        copy.setOnClickListener(listener);
    }

    // 监听图标
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            OneShareUtil.ShareChannel shareChannel = null;

            switch (view.getId()) {
                case R.id.close:
                    if (isShowing()) {
                        dismiss(); // 关闭自己
                    }
                    break;
                case R.id.tv_getmoney: // 到积分商城
                    toGetMoney();
                    break;
                case R.id.tv_getmore: // 获取更多
                    toGetMore();
                    break;
                case R.id.iv_wxpyq: // 好友圈
                    shareChannel = OneShareUtil.ShareChannel.SHARE_WECHATMOMENTS;
                    break;
                case R.id.iv_qzone: // QQ空间
                    shareChannel = OneShareUtil.ShareChannel.SHARE_QZONE;
                    break;
                case R.id.iv_weibo: // 新浪微博
                    shareChannel = OneShareUtil.ShareChannel.SHARE_SINAWEIBO;
                    break;
            }

            if (view.getId() == R.id.iv_wxpyq || view.getId() == R.id.iv_qzone || view.getId() == R.id.iv_weibo || view.getId() == R.id.iv_copy) {
                // In list mode the entry at index mShareType is chosen and tagged with that type.
                // If the list is too short, for example mShareType 2 with a two-item list, the
                // previous mOneShareUtil is kept, which may be null.
                if (!mFromSite && mOneShareUtils != null && mOneShareUtils.size() > mShareType) {
                    mOneShareUtil = mOneShareUtils.get(mShareType);
                    mOneShareUtil.setShareType(mShareType);
                }

                // Copy returns before the install check, so it works with no share app present.
                if (view.getId() == R.id.iv_copy) { // 复制链接地址
                    if (mOneShareUtil != null) {
                        toCopyUrl(mOneShareUtil.getShareTitleUrl());
                    }
                    return;
                }

                // On failure the install check shows its own toast. After a share is started, an
                // event matching the current share type is logged through the event service.
                if (checkAppIsInstall(view.getId())) {
                    if (mOneShareUtil == null) {
                        return;
                    }
                    toShare(shareChannel);
                    if (mShareType == SHARE_TYPE_BOOK) {
                        UmengEventService.OneShareToShareBook();
                    } else if (mShareType == SHARE_TYPE_JOKE) {
                        UmengEventService.OneShareToShareCrossTalk();
                    } else if (mShareType == SHARE_TYPE_INFORMATION) {
                        UmengEventService.OneShareToShareInformation();
                    }
                }
            }
        }
    };

    // 监听按钮
    private RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps each radio id to a share type, which is also the list index used on the next
            // share or copy click.
            if (checkedId == R.id.rb_1) {
                rBtn1.setChecked(true);
                mShareType = SHARE_TYPE_BOOK;
            } else if (checkedId == R.id.rb_2) {
                rBtn2.setChecked(true);
                mShareType = SHARE_TYPE_JOKE;
            } else if (checkedId == R.id.rb_3) {
                rBtn3.setChecked(true);
                mShareType = SHARE_TYPE_INFORMATION;
            }
        }
    };

    /**
     * Message codes for mHandler. The refresh code 11 stays clear of the share state codes 1 to 4.
     */
    public static final int REFRESH_SHARE_POINT = 11;

    public static final int SHARE_STATE_COMPLETE = 1;
    public static final int SHARE_STATE_CANCEL = 2;
    public static final int SHARE_STATE_ERROR = 3;
    public static final int SHARE_STATE_TIMEOUT = 4;

    /**
     * These values double as indexes into the list passed to setShareUtil.
     */
    public static final int SHARE_TYPE_BOOK = 0;
    public static final int SHARE_TYPE_JOKE = 1;
    public static final int SHARE_TYPE_INFORMATION = 2;

    /**
     * Created without a Looper argument, this handler binds to the looper of the thread that
     * builds the dialog. Share and network callbacks posted here update views on that thread.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == REFRESH_SHARE_POINT) {
                // A zero total leaves the label as it was, so a real total of 0 looks the same as
                // no update.
                if (msg.arg1 != 0) {
                    tv_exchange.setText(msg.arg1 + "分");
                }
                return;
            }

            // Every share result except a timeout closes the dialog before its toast. A timeout
            // leaves the dialog open so the user can try again.
            if (msg.what != SHARE_STATE_TIMEOUT && isShowing()) {
                dismiss();
            }

            Resources res = mContext.getResources();
            switch (msg.what) {
                case SHARE_STATE_COMPLETE:
                    MLog.e("berlin", "onComplete5");
                    ToastHelper.show(mContext, res.getString(R.string.share_toast_success));
                    break;
                case SHARE_STATE_CANCEL:
                    MLog.e("berlin", "onComplete6");
                    ToastHelper.show(mContext, res.getString(R.string.share_toast_cancel));
                    break;
                case SHARE_STATE_ERROR:
                    MLog.e("berlin", "onComplete7");
                    // The error text is the string the share callback passed in msg.obj.
                    ToastHelper.show(mContext, (String) msg.obj);
                    break;
                case SHARE_STATE_TIMEOUT:
                    ToastHelper.show(mContext, res.getString(R.string.share_toast_timeout));
                    break;
            }
        }
    };

    /**
     * Maps the clicked icon to a package name and a not-installed message. Any other id keeps the
     * generic message and an empty package name. Returns whether a launch intent was found, and
     * shows the message when none was.
     */
    public boolean checkAppIsInstall(int id) {
        Resources res = mContext.getResources();
        int tips = R.string.share_not_installed;
        String packageName = "";
        if (id == R.id.iv_wxpyq) {
            tips = R.string.share_not_installed_wx;
            packageName = "com.tencent.mm";
        } else if (id == R.id.iv_qzone) {
            tips = R.string.share_not_installed_qq;
            packageName = "com.tencent.mobileqq";
        } else if (id == R.id.iv_weibo) {
            tips = R.string.share_not_installed_sina;
            packageName = "com.sina.weibo";
        }

        Intent intent = AndroidUtil.getlaunchIntent(mContext, packageName);
        if (intent == null) {
            ToastHelper.show(mContext, res.getString(tips));
            return false;
        }
        return true;
    }

    /**
     * An empty url or a missing clipboard service ends in the failure toast.
     */
    @SuppressLint("NewApi")
	private void toCopyUrl(String url) {
        try {
            if (StringUtil.isEmpty(url)) {
                ToastHelper.show(mContext, R.string.share_copy_fail);
                return;
            }

            ClipboardManager cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cbm != null) {
                // Below HONEYCOMB the older setText call is used; newer versions store a
                // plain-text ClipData labelled "data".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipData clipData = ClipData.newPlainText("data", url);
                    cbm.setPrimaryClip(clipData);
                } else {
                    cbm.setText(url);
                }
                ToastHelper.show(mContext, R.string.share_copy_success);
            } else {
                ToastHelper.show(mContext, R.string.share_copy_fail);
            }
        } catch (Exception | Error ex) {
            ToastHelper.show(mContext, R.string.share_copy_fail);
        }
    }

    private void toGetMoney() { // 到积分商城页
        String url = ApplicationInfo.nbsApi.getScoreMarketUrl(mContext);
        // Casts mContext to Activity, so the dialog must be built with an Activity context for
        // these links to work.
        WebBookListActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
    }

    private void toGetMore() { // 到获取更多积分页
        String url = ApplicationInfo.nbsApi.getOneShareUrl(mContext);
        WebBookListActivity.open((Activity) mContext, url, null, null, R.string.recent_page_book_store);
    }

    private void toShare(OneShareUtil.ShareChannel shareChannel) { // 去分享
        // A missing channel or a missing item ends in a failure toast instead of a share.
        if (shareChannel == null || mOneShareUtil == null) {
            ToastHelper.show(mContext, R.string.share_get_content_fail);
            return;
        }

        mOneShareUtil.setShareChannel(shareChannel);
        // Book name and id go onto the shared item only for the book type in list mode.
        if (mShareType == SHARE_TYPE_BOOK && !mFromSite) {
            mOneShareUtil.setBookName(mBookName);
            mOneShareUtil.setBookId(mBookId);
        }

        // A new helper is created for each share. Its callback results are sent as messages so
        // toasts and dismissal run on the handler's thread.
        oneShareHelper = new OneShareHelper(mContext);
        oneShareHelper.toShare(mOneShareUtil, mFromSite);
        oneShareHelper.setOneShareCallBack(new OneShareCallBack() {
            @Override
            public void onError(String toast) {
                Message msg = new Message();
                msg.what = SHARE_STATE_ERROR;
                msg.obj = toast;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onComplete() {
                MLog.e("berlin", "onComplete4");
                mHandler.sendEmptyMessage(SHARE_STATE_COMPLETE);
            }

            @Override
            public void onCancel() {
                mHandler.sendEmptyMessage(SHARE_STATE_CANCEL);
            }

            @Override
            public void onTimeOut() {
                mHandler.sendEmptyMessage(SHARE_STATE_TIMEOUT);
            }
        });
    }

    private void getSumCredit() { // 获取总积分
        NBSApiCallback callback = new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                // Only an OneShareInfo result updates the label, through REFRESH_SHARE_POINT.
                // Failures are ignored, so the label keeps its layout text.
                if (result instanceof OneShareInfo) {
                    OneShareInfo oneShareInfo = (OneShareInfo) result;

                    Message msg = new Message();
                    msg.what = REFRESH_SHARE_POINT;
                    msg.arg1 = oneShareInfo.getSumPoint();
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailed(NBSError nbsError) {
            }
        };
        ApplicationInfo.nbsApi.getShareSignInfo(mContext, callback);
    }
}
