/*
 * Hosts an in-app web store: a WapView fills a back-gesture layout, loads the start URL given to
 * launchStore, and exposes a JavaScript bridge to the page under the name "tkr". The start URL and
 * its optional JS and tip addresses travel in the extras IP_WAP_URL, IP_WAP_URL_JS and
 * IP_WAP_URL_TIP, which restoreState reads back and onSaveInstanceState writes again. initViews
 * relies on url having been set from them. Substrings of that start URL decide whether back
 * gestures and drag-refresh are on, whether a receiver for the recharge and share broadcasts is
 * registered, and which result code goes back to the caller. onActivityResult routes image picks,
 * delayed loading and account changes back into the page.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.server.LoadingHelper;
import com.torsaza.framework.hd.os.android.net.server.ServerConfig;
import com.torsaza.framework.hd.os.android.net.util.AccountManager;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.page.BookStore;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtils;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.torsaza.framework.hd.os.android.util.BitmapUtil;
import com.torsaza.framework.hd.os.android.util.ImagePicker;
import com.torsaza.framework.hd.os.android.util.StringUtil;
import com.nineoldandroids.animation.Animator;

import java.util.Arrays;

public final class OnlineBookStoreActivity
    extends BaseActivity
    implements View.OnClickListener, com.nineoldandroids.animation.Animator.AnimatorListener {
    /**
     * Created in initViews. Every method that dereferences it, including handleBack,
     * handleMenuAction and handleLoginResult, needs initViews to have run first.
     */
    WapView webView;
    /**
     * The start URL from the extras, not the page currently shown. Every URL-substring test in
     * this class reads this field.
     */
    String url;
    String jsUrl;
    String tipUrl;
    private JSCatch jsCatch;
    Handler handler;
    /**
     * Set in initViews when url contains ServerConfig.closeOnBackPath. handleBack then closes the
     * activity instead of stepping back through web history.
     */
    boolean closeOnBack;
    /**
     * Non-null only while registered. The null checks in the register, unregister and finish paths
     * keep it from being registered or unregistered twice.
     */
    private BroadcastReceiver rechargeReceiver;
    /**
     * onClick does nothing while this is false.
     */
    boolean clickDelay;
    /**
     * Set by handleLoginResult. It is the only way computePageCode yields 1004 for an account-info
     * page.
     */
    private boolean accountChanged;
    /**
     * 8602 is the request code that onActivityResult hands to handlePickedImage.
     */
    private final int requestCode;
    /**
     * Only when this is true can computePageCode return 1006 for the five-star page.
     */
    boolean fiveStarMode;

    public OnlineBookStoreActivity() {
        handler = new Handler();
        closeOnBack = false;
        rechargeReceiver = null;
        clickDelay = false;
        accountChanged = false;
        requestCode = 8602;
        fiveStarMode = false;
    }

    // 处理图片后的返回值
    @SuppressLint("NewApi")
    private void handlePickedImage(int resultCode, Intent data) {
        // failed
        if (resultCode == 0) {
            this.showFailDialog();
            return;
        }
        // Two-step lookup: read the display name, size and MIME type of the returned Uri, then
        // search the external image store for a row with those three values and take its DATA
        // column as a file path.
        String path = null;
        try {
            // A null data Intent throws here, and the catch blocks below turn that into the fail
            // dialog.
            final Uri uri = data.getData();
            if (uri != null) {
                ContentResolver resolver = this.getContentResolver();

                Cursor cursor = resolver.query(uri, null, null, null, null);
                if (cursor != null) {
                    String displayName;
                    String size;
                    String type;
                    try {
                        int displayNameCol =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
                        int sizeCol =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE);
                        int typeCol =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE);

                        // The moveToFirst result is not checked. On an empty cursor, getString
                        // throws, and the outer catch shows the fail dialog.
                        cursor.moveToFirst();

                        displayName = cursor.getString(displayNameCol);
                        size = cursor.getString(sizeCol);
                        type = cursor.getString(typeCol);
                    } finally {
                        // Closing in finally releases the first cursor before the variable is
                        // reused for the second query.
                        cursor.close();
                    }
                    // All three values must match. The size is compared as the string read from
                    // the first cursor.
                    String where =
                        MediaStore.Images.ImageColumns.DISPLAY_NAME + "=? and "
                            + MediaStore.Images.ImageColumns.MIME_TYPE + "=? and "
                            + MediaStore.Images.ImageColumns.SIZE + "=?";
                    String[] whereArgs = new String[] {
                        displayName, type, size
                    };

                    Uri imgPath = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    String[] selection = new String[] {
                        MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA
                    };
                    cursor = resolver.query(imgPath, selection, where, whereArgs, null);
                    if (cursor != null) {
                        try {
                            // Only the first row is read. If several images share the same name,
                            // type and size, the provider's first row wins.
                            if (cursor.moveToNext()) {
                                path =
                                    cursor.getString(cursor
                                        .getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                            }
                        } finally {
                            cursor.close();
                        }
                    }
                }
            }
            // An empty or null path, including when either query returns no cursor, shows the fail
            // dialog instead of the image dialog.
            if (!StringUtil.isEmpty(path)) {
                this.showImageDialog(path);
            } else {
                this.showFailDialog();
            }
        } catch (Error e) {
            this.showFailDialog();
        } catch (Exception e) {
            this.showFailDialog();
        }
    }

    public static void sendRechargeBroadcast(Context context) {
        // registerRechargeReceiver listens for this action, so the broadcast only reaches store
        // pages that registered on a pay URL.
        context.sendBroadcast(new Intent("com.torsaza.recharge"));
    }

    private void showImageDialog(String path) {
        // The decoded bitmap is shown as the dialog image. The path is passed to the confirm
        // listener.
        Bitmap bt = BitmapUtil.decode(this, path);
        ImageCancelListener clickListener = new ImageCancelListener(this);
        BookshelfHelper.showDialog(this, 0, bt, 2131296685,
            2131296686, new ImageConfirmListener(this, path), clickListener);
    }

    /**
     * 启动书城.
     * 
     * @param activity the android activity
     * @param strUrl 启动时加载的首页地址，如果为空，不启动
     * @param jsUrl 书城用JS处理第三方页面时，使用的JS代码
     * @param tipUrl 书城用JS处理第三方页面时，处理提示信息的区域
     * @param requestCode 启动书城时使用的请求码
     * @return 启动结果
     */
    public static boolean launchStore(Activity activity, String strUrl, String jsUrl, String tipUrl, int requestCode) {
        // Returns false for an empty URL, no network, or any thrown Exception or Error. It returns
        // true once startActivityForResult has been called.
        try {
            if (StringUtil.isEmpty(strUrl)) {
                return false;
            }
            strUrl = StringUtil.normalizeUrl(strUrl);
            if (!(ActivityUtil.isNetworkAvailable(activity))) {
                // Centering relies on the toast view containing android.R.id.message. If it does
                // not, the resulting exception is caught below and false is returned.
                Toast toastLong =
                    ToastUtils.makeText(activity, 2131296419, Toast.LENGTH_SHORT);
                TextView msgTextView = (TextView)toastLong.getView().findViewById(android.R.id.message);
                msgTextView.setGravity(Gravity.CENTER);
                toastLong.show();
                return false;
            }
            Intent intent = new Intent(activity, OnlineBookStoreActivity.class);
            if (intent != null) {
                intent.putExtra("IP_WAP_URL", strUrl);
                // Optional extras are left out when empty. restoreState then finds no key and sets
                // the field to null.
                if (!StringUtil.isEmpty(jsUrl)) {
                    intent.putExtra("IP_WAP_URL_JS", jsUrl);
                }
                if (!StringUtil.isEmpty(tipUrl)) {
                    intent.putExtra("IP_WAP_URL_TIP", tipUrl);
                }
                activity.startActivityForResult(intent, requestCode);
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } catch (Error ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Maps the ids used for the action-bar menu items to actions. performMenuAction(1) is the same
     * call handleBack uses to step back.
     */
    private void handleMenuAction(int id) {
        switch (id) {
            case 2131296373: {
                this.finish();
            }
                break;
            case 2131296374: {
                webView.performMenuAction(1);
            }
                break;
            case 2131296375: {
                webView.performMenuAction(2);
            }
                break;
            case 2131296376: {
                webView.getWebView().reload();
            }
                break;
            case 2131296377: {
                webView.performMenuAction(3);
            }
                break;
            case 2131296379: {
                String bookUrl = ApplicationInfo.account.restoreAppData(this);
                // Opens a second store on the URL from restoreAppData. Its result arrives in this
                // activity's onActivityResult default branch, because its request code is neither
                // 8601 nor 8602.
                OnlineBookStoreActivity.launchStore(this, bookUrl, null, null, 2131296312);
            }
                break;
            case 2131296299: {
                Intent intent = new Intent(this, DownloadActivity.class);
                if (intent != null) {
                    this.startActivity(intent);
                }
            }
                break;
            case 2131296380: {
                Dialog dialog = BookshelfHelper.createDialog(this);
                if (dialog != null) {
                    dialog.show();
                }
            }
                break;
            case 2131296544: {
                OnlineBookStoreActivity.launchStore(this,
                    ApplicationInfo.account.getAccountUrl(this), null, null,
                    2131296312);
            }
                break;
        }
    }

    public static void sendShareBroadcast(Context context) {
        context.sendBroadcast(new Intent("com.torsaza.sign.share"));
    }

    /**
     * Turns drag-refresh off for the edit-user-info and label pages and leaves it unchanged
     * otherwise. It returns false on every path.
     */
    private boolean updateDragRefresh(String strUrl) {
        if (this.webView != null && !StringUtil.isEmpty(strUrl)) {
            if ((strUrl.indexOf("/User/EditUserInfo") > -1)
                || (strUrl.indexOf("/User/Label") > -1)) {
                this.webView.setDragRefresh(false);
            }
        }
        return false;
    }

    /**
     * Acts only on codes 1000 to 1003, and any other code is ignored. 1000 resets the view's
     * reload, marks indices 0 to 3 of BookStore's static tab arrays visible and unselected, and
     * closes the store. The other three reload the page. All four set accountChanged.
     */
    private void handleLoginResult(int resultCode) {
        switch (resultCode) {
            case 1000: {
                this.accountChanged = true;
                this.webView.resetReload();
                Arrays.fill(BookStore.visibleTabs, 0, 4, true);
                Arrays.fill(BookStore.selectedTabs, 0, 4, false);
                this.finish();
            }
                break;
            case 1001: {
                this.accountChanged = true;
                this.webView.getWebView().reload();
            }
                break;
            case 1002: {
                this.accountChanged = true;
                this.webView.getWebView().reload();
            }
                break;
            case 1003: {
                this.accountChanged = true;
                this.webView.getWebView().reload();
            }
                break;
        }
    }

    private boolean allowBackGesture(String strUrl) {
        // indexOf <= -1 means "not found". A null or empty URL, or any URL without "/User/Label",
        // allows the gesture.
        return StringUtil.isEmpty(strUrl) || strUrl.indexOf("/User/Label") <= -1;
    }

    /**
     * Tests run in order and the first match wins. For example,
     * ".../User/PayMoney?from=/User/Bank" gives 202, not 203. Any nonzero result makes initViews
     * register the recharge receiver.
     */
    private int getPayPageCode(String strUrl) {
        if (!StringUtil.isEmpty(strUrl)) {

            if (strUrl.indexOf("/User/Payway") > -1) {
                return 201;
            } else if (strUrl.indexOf("/User/PayMoney") > -1) {
                return 202;
            } else if (strUrl.indexOf("/User/Bank") > -1) {
                return 203;
            } else if (strUrl.indexOf("/User/Signin") > -1) {
                return 204;
            }
        }
        return 0;
    }

    private void initLayout() {
        // Back-gesture enabling is decided once, from the start URL. It must run after webView is
        // created because the web view is added here.
        BackGestureFrameLayout contentView = new BackGestureFrameLayout(this);
        contentView.setEnableBackGesture(allowBackGesture(this.url));
        contentView.setBackGeastureListener(new BackGestureListener(this));
        contentView.addView(this.webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT));
        setContentView(contentView);
    }

    /**
     * A recorded login takes priority: any loginCount above 0 returns 2000 and also clears the
     * shared AccountManager.loginWaiting flag. Otherwise the start URL is tested in order. These
     * patterns, unlike those in getPayPageCode, need a trailing slash: ".../User/Payway/1" gives
     * 1003 here, but ".../User/Payway?x" gives 0 here while getPayPageCode gives it 201.
     */
    private int computePageCode() {
        int result = 0;

        if (AccountManager.loginCount > 0) {
            AccountManager.loginWaiting = false;
            result = 2000;
        } else if (!StringUtil.isEmpty(this.url)) {
            if (this.url.indexOf("/User/EditUserInfo/") > -1) {
                result = 1001;
            } else if (this.url.indexOf("/User/VIP/") > -1) {
                result = 1002;
            } else if (this.url.indexOf("/User/Payway/") > -1) {
                result = 1003;
            } else if (this.url.indexOf("/User/UserAccountInfo/") > -1) {
                // An account-info page without accountChanged returns 0 and skips the later tests.
                if (this.accountChanged) {
                    result = 1004;
                }
            } else if (this.url.indexOf("/User/Label") > -1) {
                result = 1005;
            } else if (this.fiveStarMode && (this.url.indexOf("static/fivestar.html") > -1)) {
                result = 1006;
            }
        }
        return result;
    }

    final void showSavedImage() {
        // Same outcome as handlePickedImage, but the path comes from ImagePicker rather than a
        // returned Uri.
        ImagePicker imagePicker = new ImagePicker(this);
        String path = imagePicker.getPath();
        if (!StringUtil.isEmpty(path)) {
            showImageDialog(path);
        } else {
            showFailDialog();
        }
    }

    private void showFailDialog() {
        FailCancelListener clickListener = new FailCancelListener(this);
        BookshelfHelper.showDialog(this, 2131296682, null, 2131297223,
            2131296687, new FailConfirmListener(this), clickListener);
    }

    private void registerRechargeReceiver() {
        // One receiver serves both the recharge and the share actions sent by the two static
        // broadcast helpers.
        if (rechargeReceiver == null) {
            rechargeReceiver = new RechargeReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.torsaza.recharge");
            intentFilter.addAction("com.torsaza.sign.share");
            registerReceiver(rechargeReceiver, intentFilter);
        }
    }

    /**
     * Unregisters and then finishes the activity, but only if a receiver was registered. Clearing
     * the field first lets finish skip a second unregister.
     */
    final void unregisterRechargeReceiver() {
        if (rechargeReceiver != null) {
            unregisterReceiver(rechargeReceiver);
            rechargeReceiver = null;
            this.finish();
        }
    }

    @Override
    public void resetBody() {
        // The menu ids given here also appear as cases in handleMenuAction.
        ActionBarPopMenuImage miMore = this.setActionBarImage(0, 2130837874);
        int[] menuItem = { 2131296544, 2131296379, 2131296299, 2131296380 };
        miMore.setDropdownListScaleWidth(3f);
        miMore.setItems(menuItem, new MenuItemListener(this, menuItem));
        miMore.setHeaderViewItems(new int[] { 2130837725, 2130837726, 2130837731 },
            new HeaderItemListener(this));

        ActionBarPopMenuImage miRefresh = this.setActionBarImage(1, 2130837781);
        miRefresh.setDropdownListScaleWidth(3.2f);
        miRefresh.setOnClickListener(new DropdownClickListener(this));
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // Missing optional keys reset the fields to null, so values from an earlier intent are not
        // kept.
        if (bundle != null) {
            this.url = bundle.getString("IP_WAP_URL");
            if (bundle.containsKey("IP_WAP_URL_JS")) {
                this.jsUrl = bundle.getString("IP_WAP_URL_JS");
            } else {
                this.jsUrl = null;
            }
            if (bundle.containsKey("IP_WAP_URL_TIP")) {
                this.tipUrl = bundle.getString("IP_WAP_URL_TIP");
            } else {
                this.tipUrl = null;
            }
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);// 新建Builder
        builder.setLargeIcon(null);// 在Notification窗口中显示的图标
        builder.setSmallIcon(getApplicationInfo().icon);
        // Posting with the fixed id 122 replaces any earlier notification with that id instead of
        // adding another.
        Notification notify = builder.build();
        NotificationManager nm = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(122, notify);

        this.webView = new WapView(this);
        this.webView.setLoadingEnabled(true);

        // The bridge is created before it is registered with the web view below, so page script
        // finds it as window.tkr.
        jsCatch = new WapJsBridge(this, this);
        jsCatch.setWapListener(new WapViewListener(this));

        this.webView.getWebView().applyBackgroundResource(2130837528);
        this.webView.getWebView().addJavascriptInterface(this.jsCatch, "tkr");
        this.webView.setUserAgent("com.torsaza.framework.hd");

        this.initLayout();
        this.webView.setOpenMode(2, new OpenModeListener(this));
        if (this.url != null) {
            this.updateDragRefresh(url);
            // The home is set before the first page opens, with the same JS and tip addresses.
            this.webView.setHome(url, this.jsUrl, this.tipUrl);
            this.webView.openPage(url, this.jsUrl, this.tipUrl);

            if ((url != null) && (url.indexOf(ServerConfig.closeOnBackPath) > -1)) {
                this.closeOnBack = true;
            }

            int code = this.getPayPageCode(url);
            // Codes 201 to 204 all fall through to the registration, and 0 registers nothing.
            switch (code) {
                case 202:
                case 203:
                case 201:
                case 204:
                    registerRechargeReceiver();
            }
        }
    }

    @Override
    protected int getResultCode(Bundle extras) {
        // The extras are ignored. Because computePageCode clears AccountManager.loginWaiting after
        // a login, each call can change shared state.
        return computePageCode();
    }

    @Override
    public void finish() {
        // unregisterReceiver throws for a receiver that is not registered. Catching here keeps
        // that from skipping super.finish.
        try {
            if (this.rechargeReceiver != null) {
                unregisterReceiver(this.rechargeReceiver);
                rechargeReceiver = null;
            }
        } catch (Exception ex) {
            // do nothing
        } catch (Error err) {
            // do nothing
        }
        super.finish();
    }

    @Override
    protected void handleBack() {
        // Steps back through web history while there is any, unless closeOnBack forces the
        // activity to close.
        if ((!this.closeOnBack) && this.webView.getWebView().canGoBack()) {
            this.webView.performMenuAction(1);
        } else {
            this.closeActivity();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Shows a loading indicator, then runs DelayedLoadingTask with it 3500 ms later on the
            // UI handler.
            case 8601: {
                final LoadingHelper loadingHelper = new LoadingHelper(this, true);
                loadingHelper.show();
                handler.postDelayed(new DelayedLoadingTask(this, loadingHelper), 3500);
            }
                break;
            case 8602: {
                handlePickedImage(resultCode, data);
            }
                break;
            default: {
                // The decision depends on this store's own start URL. An account-info page passes
                // the child's code to handleLoginResult, a lottery page always reloads, and a
                // sign-in page reloads only for 1006, the code computePageCode gives the five-star
                // page.
                if (this.url != null) {
                    if (this.url.indexOf("/User/UserAccountInfo/") > -1) {
                        this.handleLoginResult(resultCode);
                    } else if (this.url.indexOf("/User/Lottery") > -1) {
                        // 抽奖
                        webView.getWebView().reload();
                    } else {
                        if ((resultCode == 1006)
                            && (this.url.indexOf("User/Signin") > -1)) {
                            // 签到
                            webView.getWebView().reload();
                        }
                    }
                }
            }
        }
    }

    /**
     * The four animation callbacks are empty, so animations this activity listens to trigger no
     * action here.
     */
    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationStart(Animator arg0) {
    }

    @Override
    public void onClick(View v) {
        // The click is handled by DelayedClickTask 300 ms later, and only while clickDelay is
        // true.
        if (clickDelay) {
            this.handler.postDelayed(new DelayedClickTask(this, v), 300);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the same keys as launchStore and restoreState. Empty optional values are omitted so
        // they restore as null.
        outState.putString("IP_WAP_URL", url);
        if (!StringUtil.isEmpty(this.jsUrl)) {
            outState.putString("IP_WAP_URL_JS", jsUrl);
        }
        if (!StringUtil.isEmpty(this.tipUrl)) {
            outState.putString("IP_WAP_URL_TIP", tipUrl);
        }
    }
}
