/*
 * A browser screen started for a result by startWebBookList, which formats the URL and passes it
 * with an optional title and title URL. initViews reads the home values, builds the title bar,
 * action bar and popup menus, then creates a WapView with a JavaScript bridge, wraps it in a
 * back-gesture layout and opens the home page. Popup listeners reach the private handleMenuAction
 * through dispatchMenuAction, which either drives the WapView or opens other screens.
 * onSaveInstanceState and restoreState round-trip the home values, and back steps through web
 * history before closing.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtils;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.torsaza.framework.hd.os.android.util.StringUtil;

/**
 * 浏览器界面
 */
public class WebBookListActivity extends BaseActivity implements View.OnClickListener {
    /**
     * 启动浏览器页面
     * @param activity Activity 调用者
     * @param loadURL String 加载地址
     * @param loadTitle String 加载的标题
     * @param titleURL String 需要使用上面的标题做为操作地址的url。空则不用
     * @return boolean 是否启动成功
     */
    public static boolean startWebBookList(Activity activity, String loadURL, String loadTitle, String titleURL, int code) {
        // True only after startActivityForResult was called with the given code; false for an
        // empty URL, for no network (after a centered toast) or when an exception or error was
        // caught and printed.
        boolean isStartBookShelfActivity = false;
        try {
            if (!StringUtil.isEmpty(loadURL)) {
                // Formatting happens before the network check, so the intent carries the formatted
                // URL.
                loadURL = StringUtil.formatUrl(loadURL);
                if (!ActivityUtil.isNetworkAvailable(activity)) {
                    Toast toast = ToastUtils.makeText(activity, 2131296419, Toast.LENGTH_SHORT);
                    // Centers the toast text by reaching into the default message TextView inside
                    // the toast's view.
                    TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
                    tv.setGravity(Gravity.CENTER);
                    toast.show();
                } else {
                    Intent intent = new Intent(activity ,WebBookListActivity.class);
                    if (intent != null) {
                        intent.putExtra(LOAD_URL, loadURL);
                        if (!StringUtil.isEmpty(loadTitle)) {
                            intent.putExtra(LOAD_TITLE, loadTitle);
                        }
                        if (!StringUtil.isEmpty(titleURL)) {
                            intent.putExtra(TITLE_URL, titleURL);
                        }
                        activity.startActivityForResult(intent, code);
                    }
                    isStartBookShelfActivity = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return isStartBookShelfActivity;
    }
    private String homeUrl;
    private String homeTitle;
    private String homeExtra;
    /**
     * Object exposed to page scripts; created in initViews with a WapListener attached.
     */
    private JSCatch jsBridge;

    private Handler handler = new Handler();

    static final private String LOAD_URL = "";
    static final private String LOAD_TITLE = "";
    static final private String TITLE_URL = "";

    // lets the menu listeners reach the private handler
    static void dispatchMenuAction(WebBookListActivity activity, int action) {
        activity.handleMenuAction(action);
    }

    /**
     * Ids not listed here fall through and are ignored, so an action id from a listener does
     * nothing unless it has a case.
     */
    private void handleMenuAction(int action) {
        switch (action) {
            case 2131296374:
                webView.performMenuAction(1);
                break;
            case 2131296375:
                webView.performMenuAction(2);
                break;
            case 2131296377:
                webView.performMenuAction(3);
                break;
            case 2131296376:
                webView.getWebView().reload();
                break;
            case 2131296373:
                finish();
                break;
            case 2131296299: {
                Intent intent = new Intent(this, DownloadActivity.class);
                if (intent != null) {
                    startActivity(intent);
                }
            }
            break;
            case 2131296544: {
                // Both store actions pass an account URL, no title or title URL, and the same
                // trailing id to launchStore.
                OnlineBookStoreActivity.launchStore(this,
                        ApplicationInfo.account.getRecommendUrl(this), null, null,
                        2131296312);
            }
            break;
            case 2131296379: {
                OnlineBookStoreActivity.launchStore(this,
                        ApplicationInfo.account.getBookStoreUrl(this), null, null,
                        2131296312);
            }
            break;
            case 2131296380: {
                // The dialog is shown only if the helper returns one.
                Dialog dialog = BookshelfHelper.createDialog(this);
                if (dialog != null)
                    dialog.show();
            }
            break;
        }
    }

    /**
     * Looked up in setupLayout after the new content view is set, and given a fully transparent
     * background (color 0).
     */
    View overlayView;
    /**
     * Rebuilds the content view as a BackGestureFrameLayout holding the web view, so webView must
     * already exist. The web view is first removed from any earlier parent because a view can have
     * only one parent and addView would throw otherwise.
     */
    private void setupLayout() {
        BackGestureFrameLayout v = new BackGestureFrameLayout(this);
        v.setBackGeastureListener(new WebBookListBackGestureListener(this));
        if (webView.getParent() != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            parent.removeView(webView);
        }
        v.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        this.setContentView(v);
        overlayView = findViewById(2131492899);
        overlayView.setBackgroundColor(0);
        webView.getWebView().setOnWebScrollListener(new WebBookListScrollListener(this));
    }
    /**
     * Starts false, so onClick posts nothing until it is set true.
     */
    boolean clickable = false;

    /**
     * When enabled, the click is handled 300 ms later by WebBookListClickTask on the handler.
     */
    @Override
    public void onClick(View v) {
        if (clickable)
            handler.postDelayed(new WebBookListClickTask(this, v), 300);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            homeUrl = savedInstanceState.getString(LOAD_URL);
            if (savedInstanceState.containsKey(LOAD_TITLE)) {
                homeTitle = savedInstanceState.getString(LOAD_TITLE);
            } else
                homeTitle = null;
            if (savedInstanceState.containsKey(TITLE_URL)) {
                homeExtra = savedInstanceState.getString(TITLE_URL);
            } else
                homeExtra = null;
        }
    }

    WapView webView;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Home values come from the bundle passed here before anything uses them; with a null
        // bundle they keep their current values.
        restoreState(savedInstanceState);

        this.setContentView(2130903051);

    	this.titleView = (TextView) findViewById(2131492901);

    	this.rootContainer = (ViewGroup)this.findViewById(2131492898);
        titleView.setOnClickListener(clickListener);
        findViewById(2131492900).setOnClickListener(clickListener);
        // Fills the base class's title, root, content and body fields by hand, then builds the
        // action bar in resetBody and applies the skin to the root.
        setTitle(this.getTitle());
        setRootBackground(2131165190);
        this.contentContainer = (ViewGroup)findViewById(2131492903);
        this.bodyContainer = (ViewGroup)findViewById(2131492902);
        resetBody();
        applySkin(rootContainer);

        // Created in code, not from the layout; setupLayout later moves it into the gesture
        // layout, which replaces the content view set above.
        webView = new WapView(this);
        webView.setLoadingEnabled(true);
        jsBridge = new WebBookListJSCatch(this ,this);
        jsBridge.setWapListener(new WebBookListWapListener(this));
        webView.getWebView().applyBackgroundResource(2130837528);
        // Makes jsBridge callable from scripts in loaded pages.
        webView.getWebView().addJavascriptInterface(jsBridge, "");
        webView.setUserAgent("com.torsaza.framework.hd");
        setupLayout();
        // Set after setupLayout so the web view is already in its final parent.
        webView.setOpenMode(2, new WebBookListOpenListener(this));
        // Without a restored URL nothing is opened.
        if (homeUrl != null) {
            webView.setHome(homeUrl, homeTitle, homeExtra);
            webView.openPage(homeUrl, homeTitle, homeExtra);
        }
    }

    @Override
    protected void handleBack() {
        if (webView.getWebView().canGoBack()) {
            webView.performMenuAction(1);
        } else {
            this.closeActivity();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // homeUrl is always saved, even when null; title and title URL only when non-empty, and
        // restoreState turns a missing key back into null.
        outState.putString(LOAD_URL, homeUrl);
        if (!StringUtil.isEmpty(homeTitle)) {
            outState.putString(LOAD_TITLE, homeTitle);
        }
        if (!StringUtil.isEmpty(homeExtra)) {
            outState.putString(TITLE_URL, homeExtra);
        }
    }

    @Override
    public void resetBody() {
        ActionBarPopMenuImage popMenuView = setActionBarImage(0, 2130837874);
        // The drop-down list has no items; the three header images below carry the actions, and
        // the list is scaled to 3.0 times its width.
        int[] menuItemsActionId = {  };
        popMenuView.setDropdownListScaleWidth(3.0f);
        popMenuView.setItems(menuItemsActionId, new WebBookListMenuItemListener(this, menuItemsActionId));

        // Taps on these header images go to WebBookListHeaderItemListener.
        int[] popMenu2_actionbar = {
                2130837725,
                2130837726,
                2130837731
        };
        popMenuView.setHeaderViewItems(popMenu2_actionbar, new WebBookListHeaderItemListener(this));
    }
}
