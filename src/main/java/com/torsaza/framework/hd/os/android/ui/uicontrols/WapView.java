/*
 * A vertical layout that wraps a pull-to-refresh web view and a progress strip, and sends each URL
 * either into the embedded view or out to another activity or the system browser. init inflates
 * the layout and configures the web settings. It attaches the page and chrome clients and a script
 * bridge, and turns off overscroll. loadUrl picks a target from markers in the URL, overrides
 * openMode for that one call, then restores it. Home fields stored by setHome feed menu action 3,
 * and isHomePage decides whether the back key may walk web history. Clicks on the navigation
 * buttons reach performMenuAction through onClick.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshCustomWebView;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.net.config.ServerConfig;
import com.torsaza.framework.hd.os.android.ui.activity.DirectPayActivity;
import com.torsaza.framework.hd.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.WAPActivity;
import com.torsaza.framework.hd.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.hd.os.android.ui.page.PageCallback;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CustomWebView;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WapView extends LinearLayout implements PullToRefreshBase.OnRefreshListener, ClickListener {

    /**
     * Values stored by setHome; menu action 3 reopens homeUrl with the subtitle and title kept
     * here.
     */
    String homeUrl;
    String homeSubtitle;
    String homeTitle;
    String currentTitle;

    FrameLayout progressContainer;
    WAPProgressBar progressBar;
    PullToRefreshCustomWebView pullToRefreshView;
    /**
     * Pull mode read from the view during init, so setDragRefresh(true) can restore it after a
     * DISABLED phase.
     */
    PullToRefreshBase.Mode dragMode;
    CustomWebView webView;

    /**
     * Consulted only when the resolved target for a URL is 2; with no handler such URLs are
     * dropped.
     */
    UrlHandler openModeHandler;
    String pageTitle;

    String page404Url = "file:///android_asset/404.htm";//404文件路径

    /**
     * Set back to true by resetReload and by menu action 3.
     */
    boolean needsReload = true;
    /**
     * When true, menu action 0 finishes the hosting activity; when false, it reopens the current
     * original URL in a new WAPActivity instead.
     */
    boolean closeOnBack = true;
    boolean jsAlertEnabled = true;
    boolean loadingEnabled = false;
    int unusedCounter = 0;
    private int scrollState;
    /**
     * Becomes true in setHome when the home URL contains ServerConfig.HOME_HOST; while true the
     * back key skips web history.
     */
    boolean isHomePage = false;


    /**
     * 配置打开超链接的方式
     */
    int openMode = 0;

    /**
     * 订阅时的方式，可直接支付，也可通过书城
     */
    int newWindowType = 0;

    public WapView(Context context) {
        super(context);
        init(context);
    }

    public WapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Records the title as currentTitle and loads the normalized URL directly, so target markers
     * in it are not resolved.
     */
    private void loadUrlWithTitle(String url, String title) {
        this.currentTitle = title;
        url = StringUtil.normalizeUrl(url);
        webView.loadUrl(url);
    }

    // 3: new window, 1: system browser, 4: recommended book list
    final int resolveTargetType(String url) {
        int ret = openMode;
        if (!StringUtil.isEmpty(url)) {
            String tmp = url.toLowerCase();
            if (tmp.indexOf("target=_blank") > -1) {
                ret = 3;
            } else if (tmp.indexOf("target=_system") > -1) {
                ret = 1;
            } else if (tmp.indexOf("target=_recommand") > -1) {
                ret = 4;
            }
        }
        return ret;
    }

    final void noop() {
    }

    public CustomWebView getWebView() {
        return webView;
    }

    /**
     * Menu ids are 0 close, 1 back, 2 forward and 3 home; any other id does nothing.
     */
    public void performMenuAction(int menuId) {
        switch (menuId) {
            case 0:
                // Flushes cookies to storage before the activity can finish or hand over to a new
                // one.
                CookieSyncManager.getInstance().sync();
                if (closeOnBack) {
                    ((Activity) getContext()).finish();
                } else {
                    // getOriginalUrl is null before anything has loaded; in that case nothing is
                    // relaunched.
                    if (webView.getOriginalUrl() != null) {
                        WAPActivity.startWapActivity(getContext(), webView.getOriginalUrl(), pageTitle, homeTitle);
                    }
                }
                break;

            case 1:
                if (webView.canGoBack()) {
                    webView.goBack();
                }
                break;

            case 2:
                if (webView.canGoForward()) {
                    webView.goForward();
                }
                break;

            case 3:
                if (homeUrl != null) {
                    openPage(homeUrl, homeSubtitle, homeTitle);
                    needsReload = true;
                }
                break;

            default:
                break;
        }
    }

    protected void init(Context context) {
        // The layout must be inflated into this view before any findViewById below can find the
        // progress container and the pull view.
        LayoutInflater.from(context).inflate(R.layout.wapview_layout, this);

        setOrientation(LinearLayout.VERTICAL);

        progressContainer = (FrameLayout) findViewById(R.id.progressbar);
        // Built in code and added at the top of the container; its own constructor leaves it GONE.
        progressBar = new WAPProgressBar(getContext(), null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        progressContainer.addView(progressBar, lp);
        pullToRefreshView = (PullToRefreshCustomWebView) findViewById(R.id.pullrefresh);
        pullToRefreshView.setOnRefreshListener(this);
        // Captured before any setDragRefresh call, so the original mode survives being DISABLED.
        dragMode = pullToRefreshView.getMode();
        webView = (CustomWebView) pullToRefreshView.getRefreshableView();
        //去掉滚动到边界之后出现的阴影
        disableOverScroll(webView);

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setAllowFileAccess(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);

        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        // Database files go under the app's private data directory, which is built from the
        // package name.
        setting.setDatabasePath("/data/data/" + context.getPackageName() + "/app_database/");

        // Both clients get this view, which is how page events reach its fields.
        webView.setWebViewClient(new WapWebViewClient(this));
        webView.setWebChromeClient(new WapChromeClient(this));

        webView.setScrollBarStyle(0);

        //cookie管理
        CookieSyncManager.createInstance(context);
        // The instance created just above must exist before performMenuAction calls
        // CookieSyncManager.getInstance().sync().
        CookieManager.getInstance().setAcceptCookie(true);

        webView.requestFocus(0);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        webView.requestFocusFromTouch();
        webView.setHorizontalScrollBarEnabled(false);

        JsBridge jsb = new JsBridge(this);
        // Page scripts see the bridge as the global object "onet" on every page this view loads.
        webView.addJavascriptInterface(jsb, "onet");
    }

    @Override
    public void onClick(View v) {
        // navigation button ids are consecutive, starting at the back button
        performMenuAction(v.getId() - R.id.navbtn_back);
    }

    /**
     * Disable OverScroll only support SDK >= 9
     *
     * @param view the target view to disable the OverScroll
     */
    public void disableOverScroll(WebView view) {
        /**
         * support sdk >= 9
         */
        if (Build.VERSION.SDK_INT >= 9) {
            // The setter is called by reflection. Any failure is printed and swallowed, so the
            // view keeps its default overscroll.
            try {
                Method method = WebView.class.getMethod("setOverScrollMode", int.class);
                // 2 == View.OVER_SCROLL_NEVER
                method.invoke(view, 2);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase base) {
        // The base passed in is this view's pull container, so the view reloaded is the same
        // embedded web view, at its current URL.
        CustomWebView webView = (CustomWebView) base.getRefreshableView();
        webView.reload();
    }

    /**
     * The argument is ignored. When page404Url is non-null it replaces the current page; by
     * default it is the bundled asset page.
     */
    public void onPageReady(PageCallback activity) {
        if(page404Url != null) {

            webView.loadUrl(page404Url);
        }
    }

    public void loadUrl(String url) {
        url = StringUtil.normalizeUrl(url);

        // The saved mode is restored at the end, so a marker in one URL never changes how later
        // URLs open.
        int prevMode = openMode;
        openMode = resolveTargetType(url);

        switch (openMode) {
            case 1:
                // Hands the URL to whichever app handles ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if none does.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
                break;

            case 2:
                if (openModeHandler != null) {
                    openModeHandler.handleUrl(webView, url);
                }
                break;

            case 3:
                // The getContext() casts require this view to be hosted directly in an Activity. A
                // newWindowType of 1 opens the direct-pay screen with request code 10000; any
                // other value opens the store.
                if (newWindowType == 1) {
                    DirectPayActivity.launch((Activity) getContext(),
                            url, null, null, 10000);
                } else {
                    OnlineBookStoreActivity.launchStore((Activity) getContext(),
                            url, null, null, R.string.def_page_title);
                }
                break;
            case 4:
                WebBookListActivity.startWebBookList((Activity) getContext(), url, null, null, R.string.def_page_title);
                break;
            default:
                // Covers mode 0 and any unknown value; the URL is normalized a second time before
                // it is loaded.
                url = StringUtil.normalizeUrl(url);
                webView.loadUrl(url);
                break;
        }

        openMode = prevMode;
    }

    public void openPage(String url, String subtitle, String title) {
        // Clears both titles before the load. The subtitle then becomes currentTitle and the title
        // replaces homeTitle, even for pages that are not home.
        currentTitle = null;
        pageTitle = null;

        this.homeTitle = title;
        loadUrlWithTitle(url, subtitle);
    }

    public void setLoadingEnabled(boolean loadingEnabled) {
        this.loadingEnabled = loadingEnabled;
    }

    public int getScrollState() {
        return scrollState;
    }

    public void resetReload() {
        needsReload = true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back walks web history unless this is the home page or there is no history. It
                // then falls through to the parent's handling, which returns its result.
                if (!isHomePage && webView.canGoBack()) {
                    webView.goBack();
                    b = true;
                    break;
                }
                // otherwise handled like any other key
            default:
                b = super.onKeyDown(keyCode, event);
                break;
        }
        return b;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * 设置404 url
     */
    public void set404Page(String page404Url) {

        this.page404Url = page404Url;

    }

    public void setDragRefresh(boolean dragable) {
        // DISABLED stops pulling altogether; true restores the mode captured in init, not
        // necessarily a fixed mode.
        if (!dragable) {
            pullToRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        } else {
            pullToRefreshView.setMode(dragMode);
        }
    }

    public void setEnableJsAlert(boolean enabled) {
        jsAlertEnabled = enabled;
    }

    public void setHome(String url, String subtitle, String title) {
        homeUrl = url;
        homeSubtitle = subtitle;
        homeTitle = title;

        pageTitle = null;
        currentTitle = null;

        if (homeUrl != null) {
            // The host is matched as a substring anywhere in the URL. This method only stores
            // values and loads nothing.
            if (homeUrl.indexOf(ServerConfig.HOME_HOST) > -1) {
                isHomePage = true;
            }
        }
    }

    public void setNewWindowType(int type) {
        newWindowType = type;
    }

    public void setOpenMode(int mode, UrlHandler handler) {
        openMode = mode;
        openModeHandler = handler;
    }

    public void setUserAgent(String userAgent) {
        String defUserAgent = webView.getSettings().getUserAgentString();
        // Appends to the current string, so each call adds another ";"-separated suffix to what
        // earlier calls left.
        webView.getSettings().setUserAgentString(defUserAgent + ";" + userAgent);
    }

    /**
     * A container that starts GONE and holds the spinner from wapprogress_bar. show and hide fade
     * it in or out over 500 ms.
     */
    public static class WAPProgressBar extends FrameLayout {
        ProgressBar spinner;

        public WAPProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wapprogress_bar, this, true);
            spinner = (ProgressBar) findViewById(R.id.spinner);
            setVisibility(View.GONE);
        }

        private void fade(int vis, float startAlpha, float endAlpha) {
            AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
            anim.setDuration(500);
            startAnimation(anim);
            // Sets the visibility of both the container and the spinner, because the spinner's
            // visibility is set separately.
            setVisibility(vis);
            spinner.setVisibility(vis);
        }

        public void show() {
            fade(View.VISIBLE, 0.0f, 1.0f);
        }

        public void hide() {
            fade(View.GONE, 1.0f, 0.0f);
        }

        public void setProgress(int progress) {
            spinner.setProgress(progress);
        }
    }
}
