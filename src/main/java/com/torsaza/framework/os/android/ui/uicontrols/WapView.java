/*
 * Hosts a CustomWebView inside a swipe-to-refresh layout, with a thin progress bar overlay and an
 * optional user header, and decides where each URL is opened. initUI builds the views, configures
 * the WebView and installs WAPClient and WAPChromeClient. openWAP, openUrl and
 * shouldOverrideUrlLoading pass URLs through openStyle, which picks one of four outcomes: load in
 * place, hand off to the system, call the registered callback, or launch another Activity. The
 * fields js, lastJs and websiteTips carry a script URL and a toast message from the load request
 * to onPageFinished, which uses each of them once. A pull-to-refresh starts a message-101 loop in
 * handleMessage that hides the spinner after a few seconds unless a page finish or error hides it
 * sooner.
 */
package com.torsaza.framework.os.android.ui.uicontrols;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.format.online.OnlineBookPageManager;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.URLHelper;
import com.torsaza.framework.hd.os.android.ui.activity.DirectPayActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.hd.os.android.ui.activity.WAPActivity;
import com.torsaza.framework.os.android.ui.activity.WebBookListActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.page.IHomeScreenPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ClickListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CustomWebView;
import com.torsaza.framework.os.android.ui.uicontrols.widget.WAPDNSClient;
import com.torsaza.framework.os.android.ui.view.ProgressWheel;
import com.torsaza.framework.hd.os.android.util.AssetContentProvider;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class WapView extends LinearLayout implements  ClickListener, SwipeRefreshLayout.OnRefreshListener, Handler.Callback {
	/**
	 * Public open-mode and window-type values for callers; OPEN_MODE_NEW_WINDOW and
	 * OPEN_MODE_RECOMMAND are private and only come out of openStyle.
	 */
	public final static int NEW_WINDOW_BOOKSTORE_ACTIVITY=0;//创建网上书城
	public final static int NEW_WINDOW_PAY_ACTIVITY=1;//直接付费
	private final static int OPEN_MODE_NEW_WINDOW=3;//调用书城或付费Activity
	private final static int OPEN_MODE_RECOMMAND=4;//打开推荐链接
	public final static int OPEN_MODE_SELF=0;//自己打开Url
	public final static int OPEN_MODE_SYSTEM=1;//系统打开Url
	public final static int OPEN_MODE_CUSTOM=2;//调用注册的openCallback对象
	/**
	 * load404Page loads this page; setting it to null through set404Page turns that load off.
	 */
	private String err404Page = "file:///android_asset/404.htm";
	/**
	 * Only the two-argument constructor sets this, and it does so before initUI, which reads it to
	 * show or hide the header and divider; the other constructors leave it false.
	 */
	private boolean hasTitle = false;
	/**
	 * 用于延迟刷新界面
	 */
	private Handler mHandler = null;

	AssetContentProvider assetContentProvider;
	private WAPProgressBar progressBar;
	private FrameLayout frame;
	private RelativeLayout userLayout;

	private CustomWebView web;
	private SwipeRefreshLayout mRefreshLayout;
	private ProgressWheel mProgressWheel;
	private WAPClient wapClient;
	private WAPChromeClient wapChromeClient;
	private LinearLayout editLayout;
	private View divider;

	public WapView(Context context, boolean hasTitle){
		super(context);
		this.hasTitle=hasTitle;
		initUI(context);
	}

	public WapView(Context context){
		super(context);
		initUI(context);
	}

	public WapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI(context);
	}

	public CustomWebView getWebView(){
		return web;
	}

	/**
	 * js is a script URL to run after the next page finishes, lastJs keeps the last one run so
	 * QUIT can reopen the page with it, and websiteTips is shown as a toast once and then cleared.
	 */
	private String website, websiteTips, js, lastJs ,websiteJs;
	/**
	 * needClearHistory starts true, so the history is wiped after the first finished page.
	 */
	private boolean needClearHistory = true, enableFinishActivity = true, enableJsAlert = true;
	private boolean enableSetTitle = false, isVipPage = false;
	private int openMode = OPEN_MODE_SELF, newWindowType = NEW_WINDOW_BOOKSTORE_ACTIVITY;
	/**
	 * 下拉刷新的计时次数
	 */
	private int mRefreshTime = 1;
	/**
	 * 设置主页及其js和提示
	 * @param website
	 * @param websiteJs
	 * @param websiteTips
	 */
	public void setHome(String website, String websiteJs, String websiteTips){
		// Once the home URL contains NBSConstant.OP_ACTIVITY, isVipPage becomes true; no shown
		// code sets it back to false, and onKeyDown then skips back-navigation inside the page.
		this.website = website;
		this.websiteJs = websiteJs;
		this.websiteTips = websiteTips;
		lastJs = null;
		js = null;
		if(this.website != null && this.website.indexOf(NBSConstant.OP_ACTIVITY) > -1){
			isVipPage = true;
		}
	}

	/**
	 * Wap打开页面
	 * @param wapUrl
	 * @param jsUrl
	 * @param tips
	 */
	public void openWAP(String wapUrl, String jsUrl, String tips){
		// Both script fields are cleared first; loadUrl then stores jsUrl as the script to run
		// after this page finishes.
		js = null ;
		lastJs = null;
		websiteTips = tips;
		loadUrl(wapUrl, jsUrl);
	}

	private void loadUrl(String url, String jsUrl){
		// js is stored before the empty-URL and null-web checks, so an early return still leaves
		// the script waiting for the next finished page.
		js = jsUrl;
		if(StringUtil.isEmpty(url)){
			return;
		}
		String url2 = StringUtil.removeToken(url);
		if(ValueUtil.isEmpty(web)){
			return;
		}
		web.loadUrl(url2);
	}

	/**
	 * shouldOverrideUrlLoading is only called for OPEN_MODE_CUSTOM. The three page-event methods
	 * are called for every page whenever a callback is registered, whatever the mode.
	 */
	public interface UrlLoadingCallback{
		void shouldOverrideUrlLoading(WebView view, String url);
		void onPageFinished(WebView view, String url);
		void onPageStarted(WebView view, String url);
		void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
	}

	private UrlLoadingCallback openCallback;

	/**
	 * 是否允许Js弹窗
	 * @param enable
	 */
	public void setEnableJsAlert(boolean enable){
		enableJsAlert = enable;
	}

	/**
	 * 设置打开url的mode
	 * @param mode
	 * @param callback
	 */
	public void setOpenMode(int mode, UrlLoadingCallback callback){
		openMode = mode;
		openCallback = callback;
	}

	/**
	 * 获得打开url的mode
	 */
	public int getOpenMode(){
		return openMode;
	}

	public void setNewWindowType(int type){
		this.newWindowType = type;
	}

	// hd WAPActivity/DirectPayActivity set it (kept as the hd WapView keeps it).
	boolean loadingEnabled = false;

	public void setLoadingEnabled(boolean loadingEnabled) {
		this.loadingEnabled = loadingEnabled;
	}

	public void enableTitle(boolean enable){
		enableSetTitle = enable;
	}

	public void set404Page(String page){
		err404Page = page;
	}

	/**
	 * The IHomeScreenPage argument is not used; only err404Page matters.
	 */
	public void load404Page(IHomeScreenPage iHomeScreenPage){
		if(err404Page!=null){
			web.loadUrl(err404Page);
		}
	}

	public void setUserAgent(String newAgent){
		String userAgent = web.getSettings().getUserAgentString();
		// Each call appends again: calling it twice with "A" gives "<default>;A;A".
		web.getSettings().setUserAgentString(userAgent + ";" + newAgent);
	}

	private class WAPClient  extends WAPDNSClient {
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
			return super.shouldInterceptRequest(view, request);
		}
		@TargetApi(Build.VERSION_CODES.KITKAT)
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view,url);
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		List<Byte> inputStream2Buffer(InputStream stream)throws IOException{
			List<Byte> byteBuffer = new ArrayList<Byte>();
			while(true) {
				int count = stream.read();
				if (count!=-1) {
					byteBuffer.add((byte)count);
				} else {
					break;
				}
			}
			return byteBuffer;
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		WebResourceResponse dealAndGetWebResource(URLConnection conn)throws IOException{
			List<Byte> byteBuffer = inputStream2Buffer(URLHelper.getInputStream(conn));
			if(byteBuffer==null||byteBuffer.size()==0){
				return null;
			}
			byte[] tmpbuffer = new byte[byteBuffer.size()];
			for(int i=0;i<byteBuffer.size();i++){
				tmpbuffer[i]=byteBuffer.get(i);
			}
			String encoding = URLHelper.getEncoding(conn, "utf-8");
			String convert = new String(tmpbuffer,encoding);

			String searchStr="content://";
			final String subSearchStr="com.torsaza.framework";

					if(convert.indexOf(searchStr)>-1
					&&convert.indexOf(subSearchStr)>-1){
						String replaceStr2="http://";
						String converted = convert.replaceAll(searchStr,replaceStr2 );
						String contentType = conn.getContentType();
						if (contentType == null) {
							contentType = "";
						}
						contentType = contentType.trim();
						if (contentType.contains("; ")) {
							contentType = contentType.split("; ")[0];
						}
						if (contentType.contains(" ")) {
							contentType = contentType.split(" ")[0];
						}
						return new WebResourceResponse(contentType,encoding,new ByteArrayInputStream(converted.getBytes()));
					}

			return null;
		}

		@TargetApi(Build.VERSION_CODES.KITKAT)
		WebResourceResponse interceptAssetFiles(String url){
			final String subUrl="http://com.torsaza.framework";
			if(url.contains(subUrl)){
				//没有assetContentProvider，生成一个
				if(assetContentProvider==null){
					assetContentProvider=new AssetContentProvider(getContext());
				}
				Uri tmp = Uri.parse(url.replace("http://","content://"));
				AssetFileDescriptor afd = assetContentProvider.openAssetFile(tmp, "r");
				if(afd==null){
					return null;
				}
				try {
					return new WebResourceResponse(assetContentProvider.getType(tmp),"utf-8",afd.createInputStream());
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String url2 = StringUtil.removeToken(url);
			int mode=openMode;
			openMode=openStyle(url2);
			switch(openMode){
				case OPEN_MODE_SYSTEM:
					Uri uri = Uri.parse(url2);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					getContext().startActivity(intent);
					break;
				case OPEN_MODE_CUSTOM:
					if(openCallback!=null) {
						openCallback.shouldOverrideUrlLoading(view, url2);
					}
					break;
				case OPEN_MODE_NEW_WINDOW:
					// newWindowType decides whether a detail link opens the pay Activity or the
					// online bookstore.
					if(newWindowType==NEW_WINDOW_PAY_ACTIVITY) {
						DirectPayActivity.launch((Activity)getContext(), url2, null, null,10000);
					} else {
						OnlineBookStoreActivity.open((Activity)getContext(), url2, null, null, R.string.recent_page_book_store);
					}
					break;
				case OPEN_MODE_RECOMMAND:
					WebBookListActivity.open((Activity)getContext(), url2, null, null, R.string.recent_page_book_store);
					break;
				default:
					view.loadUrl(url2);
					break;
			}
			openMode=mode;
			return true;
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			updateToolbar();
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if(web ==null){
				return;
			}
			hideRefreshLayout();

			// initUI blocks network images, and they are only allowed once a page has finished.
			web.getSettings().setBlockNetworkImage(false);
			frame.setVisibility(VISIBLE);
			if (needClearHistory) {
				needClearHistory = false;
				web.clearHistory();
			}
			updateToolbar();
			super.onPageFinished(web, url);
			// The script is copied to lastJs before it is run and cleared, so each script runs
			// once but QUIT can still reopen the page with it.
			lastJs = js;
			if (js != null){
				web.loadUrl(js);
			}
			js = null;
			web.requestFocus();

			if (websiteTips != null){
				ToastHelper.show((Activity)getContext(), websiteTips, 1000, 0);
				websiteTips = null;
			}
			if (openCallback != null)
				openCallback.onPageFinished(view, url);

			// For a back navigation, the saved scroll offset is read from OnlineBookPageManager's
			// stack, popped, and applied, and then the go-back flag is reset.
			if(web.getIsGoBack()){
				int scrollY = OnlineBookPageManager.getInstance().getCurrentScrollY();
				OnlineBookPageManager.getInstance().popScrollY();
				web.getHeight();
				web.scrollTo(0, scrollY);
				web.setIsGoBack(false);
			}
			web.restoreBackground();
			String title = web.getTitle();
			if(StringUtil.isEmpty(title)){
				title="";
			}
			((Activity)getContext()).setTitle(title);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hideRefreshLayout();
			frame.setVisibility(VISIBLE);
			// A fixed failure title replaces the page title on the Activity.
			String title="内容获取失败";
			((Activity)getContext()).setTitle(title);
			if(web!=null) {
				web.stopLoading();
			}
			// Errors use up the pending script just as a finished page does, so it is not run on a
			// later page.
			lastJs = js;
			js = null;
			if(web!=null) {
				// The layout refresh and the scroll back to the top run after a 100 ms delay
				// rather than right away in the error callback.
				postDelayed(new Runnable() {
					@Override
					public void run() {
						web.requestLayout();
						web.scrollTo(0, 0);
					}
				}, 100);
			}
			if (openCallback != null)
				openCallback.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// During a back navigation the loading title and the super call are skipped, but the
			// callback is still told.
			if (web != null && !web.getIsGoBack()){
				String title="内容获取中...";
				((Activity)getContext()).setTitle(title);
				super.onPageStarted(web, url, favicon);
			}

			if (openCallback != null)
				openCallback.onPageStarted(view, url);
		}
	}

	private int openStyle(String url){
		String OPEN_MODE_SELF_ATTR="target=_headlink";//自己打开链接
		String OPEN_MODE_SYSTEM_ATTR="target=_system";//系统打开链接
		String BOOK_DETAIL_ATTR="bookdetail";//判断是否是打开书籍详情的Url
						String SHOULD_HANDLE_URL="list";//判断是否是书籍的列表
						String SHOULD_HANDLE_URL2="rank";
		String OPEN_MODE_CUSTOM_ATTR="target=_blank";//在新窗口打开链接
		String OPEN_MODE_RECOMMAND_ATTR="target=_recommand";//打开推荐链接
		int newOpenMode=openMode;
		if(StringUtil.isEmpty(url)){
			return newOpenMode;
		}
		String tmpUrl=url.toLowerCase();
		if(tmpUrl.indexOf(BOOK_DETAIL_ATTR)>-1){
			newOpenMode=OPEN_MODE_NEW_WINDOW;
		} else if  (tmpUrl.indexOf(SHOULD_HANDLE_URL)>-1||tmpUrl.indexOf(SHOULD_HANDLE_URL2)>-1) {
			newOpenMode = OPEN_MODE_RECOMMAND;
		} else if(tmpUrl.indexOf(OPEN_MODE_CUSTOM_ATTR)>-1){
			newOpenMode=OPEN_MODE_NEW_WINDOW;
		} else if(tmpUrl.indexOf(OPEN_MODE_SYSTEM_ATTR)>-1){
			newOpenMode=OPEN_MODE_SYSTEM;
		} else if(tmpUrl.indexOf(OPEN_MODE_RECOMMAND_ATTR)>-1){
			newOpenMode=OPEN_MODE_RECOMMAND;
		} else if(tmpUrl.indexOf(OPEN_MODE_SELF_ATTR)>-1){
			newOpenMode=OPEN_MODE_SELF;
		}
		return newOpenMode;
	}


	/**
	 * The Handler is created first because onRefresh and hideRefreshLayout depend on it. The
	 * layout is inflated into this view, and the header visibility reads hasTitle, so that field
	 * has to be set before this runs.
	 */
	protected void initUI(final Context context){
		mHandler = new Handler(context.getMainLooper(), this);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view =inflater.inflate(R.layout.ctrl_wap_view, this);
		setOrientation(VERTICAL);
		// 账户管理
		userLayout=(RelativeLayout)view.findViewById(R.id.rlyt_user);
		editLayout=(LinearLayout)view.findViewById(R.id.userEditLayout);
		divider = view.findViewById(R.id.divider);
		mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
		mRefreshLayout.setColorSchemeResources(R.color.kr_swipe_refresh_layout_circle_color, R.color.kr_swipe_refresh_layout_circle_color, R.color.kr_swipe_refresh_layout_circle_color);
		web= (CustomWebView)view.findViewById(R.id.wap_view);
		mProgressWheel = (ProgressWheel)view.findViewById(R.id.progress_wheel);
		view.findViewById(R.id.tv_edit_user).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                new ChargeCenter(context).UserReadHistory();
			}
		});
		divider.setVisibility(hasTitle?VISIBLE:GONE);
		userLayout.setVisibility(hasTitle?VISIBLE:GONE);

		frame= (FrameLayout)findViewById(R.id.wap_panel);
		progressBar = new WAPProgressBar(getContext(), null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);

		// The progress bar is laid over the top of the web panel at full width.
		frame.addView(progressBar, params);
		/*disable overscroll*/
		disableWebViewOverScroll(web);
		//下拉刷新
		mRefreshLayout.setOnRefreshListener(this);
		WebSettings webSettings = web.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

		// The WebView database path is built from the app's package name.
		final String build=context.getPackageName();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDatabasePath("/data/data/" + build + "/app_database/");
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		webSettings.setBlockNetworkImage(true);
		// The NoSuchMethodError catch lets these setter calls fail without stopping setup on
		// platforms that lack them. Mixed-content mode is only set when SDK_INT is above 21.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}
			if (Build.VERSION.SDK_INT > 21)
				webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			webSettings.setDomStorageEnabled(true);
		} catch (NoSuchMethodError e) {
		}

		wapClient = new WAPClient();
		wapChromeClient = new WAPChromeClient();
		web.setWebViewClient(wapClient);
		web.setWebChromeClient(wapChromeClient);
		web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		/* webView cookie处理 */
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			CookieManager.getInstance().setAcceptCookie(true);
		else
			CookieSyncManager.createInstance(context);
		//在触摸屏上获得焦点
        web.requestFocus(0);
        web.setFocusable(true);
        web.setFocusableInTouchMode(true);
        web.requestFocusFromTouch();
		web.setHorizontalScrollBarEnabled(false);

		// Scripts in the page reach this object as "onet". getNet reports the network type, and
		// SetBookStoreTitleHight stores a height that getTitleHight returns.
		WapIJavascript wapJavascript = new WapIJavascript() {
			@Override
			@JavascriptInterface
			public String getNet() {
				return AndroidHardware.networkType(getContext());
			}
			@Override
			@JavascriptInterface
			public void SetBookStoreTitleHight(int hight) {
				bookStoreTitleHight = hight;
			}
		};
		try
		{
			web.addJavascriptInterface(wapJavascript, "onet");
		}
		catch (Exception e)
		{}
		// The wheel stays visible until hideRefreshLayout hides it on the first finish, error or
		// full progress.
		mProgressWheel.setVisibility(VISIBLE);
	}

	private int bookStoreTitleHight;
	// 页面顶部归网页自己处理横向滑动的高度（dp），首页的 ViewPager 在这里不截获触摸
	private int scrollState;

	public int getScrollState() {
		return scrollState;
	}

	public int getTitleHight(){
		return bookStoreTitleHight;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	@Override
	public void onClick(View v) {
		// The clicked id's offset from R.id.toolbar_button_back is used directly as a command: 0
		// is QUIT, 1 BACK, 2 FORWARD, 3 HOME, and any other offset does nothing.
		onCmd(v.getId() - R.id.toolbar_button_back);
	}

	public final static int QUIT = 0;
	public final static int BACK = 1;
	public final static int FORWARD = 2;
	public final static int HOME = 3;

	/**
	 * 下次页面加载完成后清除历史浏览记录
	 */
	public void ClearHistory(){
		needClearHistory = true;
	}

	/**
	 * QUIT flushes cookies first, using CookieManager on SDK 21 and later and CookieSyncManager
	 * before that. It then either finishes the Activity or reopens the original URL in WAPActivity
	 * with lastJs and websiteTips. HOME sets needClearHistory after openWAP starts the load; the
	 * load does not finish until later, so the flag is already set when onPageFinished runs.
	 */
	public void onCmd(int cmd) {
		switch (cmd) {
		case FORWARD:
			if (web.canGoForward()) {
				web.goForward();
			}
			break;
		case BACK:
			if (web.canGoBack()) {
				web.goBack();
			}
			break;
		case QUIT:
			try{
				if(Build.VERSION.SDK_INT>=21)
					CookieManager.getInstance().flush();
				else
					CookieSyncManager.getInstance().sync();
			}catch (NoSuchMethodError e){}
			if (enableFinishActivity) {
				((Activity)(getContext())).finish();
			} else {
				// 重新打开当前页
				if (web.getOriginalUrl() != null)
					WAPActivity.startWapActivity(getContext(), web.getOriginalUrl(), lastJs, websiteTips);
			}
			break;
			case HOME:
				if(website!=null) {
					openWAP(website, websiteJs, websiteTips);
				needClearHistory=true;
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On a VIP page the back key skips in-page history and goes straight to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当前页为登录跳转wap页时不在网页内后退
			if (isVipPage){

			} else {
				if (web.canGoBack()) {
					web.goBack();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Checks the network first and shows the open-network prompt when it is unavailable. The
	 * routing then works as in shouldOverrideUrlLoading, including saving and restoring openMode.
	 */
	public void openUrl(String url) {
		//url2为去掉token后的Url
		String url2 = StringUtil.removeToken(url);
		if(!AndroidHardware.networkIsAvailable(getContext())){
			ApplicationInfo.youNeedToOpenNet(getContext());
			return;
		}
		int mode=openMode;
		openMode=openStyle(url2);

		switch(openMode){
			case OPEN_MODE_SYSTEM:
				Uri uri = Uri.parse(url2);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				getContext().startActivity(it);
				break;
			case OPEN_MODE_CUSTOM:
				if(openCallback!=null) {
					openCallback.shouldOverrideUrlLoading(web, url2);
				}
				break;
			case OPEN_MODE_NEW_WINDOW:
				if(newWindowType==NEW_WINDOW_PAY_ACTIVITY) {
					DirectPayActivity.launch((Activity)getContext(), url2, null, null, 10000);
				} else {
					OnlineBookStoreActivity.open((Activity)getContext(), url2, null, null, R.string.recent_page_book_store);
				}
				break;
			case OPEN_MODE_RECOMMAND:
				WebBookListActivity.open((Activity)getContext(),url2, null, null,R.string.recent_page_book_store);
				break;
			case OPEN_MODE_SELF:
			default:
				String afterUrl = StringUtil.removeToken(url2);
				web.loadUrl(afterUrl);
				break;
		}
		openMode=mode;
	}

	private void updateToolbar() {
	}


	private class WAPChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(progressBar!=null) {
				progressBar.setProgress(newProgress);
			}
			if (newProgress == 100){
				hideRefreshLayout();
			}

		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// With alerts turned off, every alert is confirmed with no dialog. With them on, only
			// the one fixed message is auto-confirmed, and every other alert gets the default
			// handling.
			if (enableJsAlert) {
				if( message!=null &&  message.equalsIgnoreCase("请到系统设置里面清空数据")){
					result.confirm();
					return true ;
				}else {
					return super.onJsAlert(view, url, message, result);
				}

			} else {
				result.confirm();
				return true;
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// mTitle always records the latest title, but the Activity title only follows it when
			// enableSetTitle is on.
			mTitle = title;
			if (enableSetTitle){
				if(StringUtil.isEmpty(title)){
					((Activity)(getContext())).setTitle("");
				}else {
			((Activity) (getContext())).setTitle(title);
				}
			}
		}
	}

	/**
	 * Starts hidden. show and hide run a 500 ms fade, and the visibility changes right when the
	 * fade begins.
	 */
	public static class WAPProgressBar extends FrameLayout{
		ProgressBar progBar;
		public WAPProgressBar(Context context, AttributeSet attrs) {
			super(context, attrs);
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.ctrl_webview_progressbar, this ,true);

			progBar = (ProgressBar)findViewById(R.id.progress_horizontal);
			setVisibility(View.GONE);
		}

		public void show() {
			fade(View.VISIBLE, 0.0f, 1.0f);
		}

		public void hide() {
			fade(View.GONE, 1.0f, 0.0f);
		}

		public void setProgress(int progress){
			progBar.setProgress(progress);
		}

		public int getProgress() {
			return progBar.getProgress();
		}

		private void fade(int visibility, float startAlpha, float endAlpha) {
			AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
			anim.setDuration(500);
			startAnimation(anim);
			setVisibility(visibility);
			progBar.setVisibility(visibility);
		}
	}

	@Override
	public void onRefresh() {
		// 判断网络
		if (AndroidHardware.networkIsAvailable(getContext())) {
			web.reload();
		} else {
			hideRefreshLayout();
		}
		// 延迟隐藏
		mHandler.sendEmptyMessage(101);
		if (refreshCallBack != null)
			refreshCallBack.onRefreshChanged();
	}

	/**
	 * 隐藏网页的下拉悬挂
	 */
	public void disableWebViewOverScroll(WebView mWebView) {
		// setOverScrollMode is called through reflection, and any failure is only printed, so the
		// WebView keeps its default overscroll.
		if (Build.VERSION.SDK_INT >= 9) {
			try {
				Method method = WebView.class.getMethod("setOverScrollMode", int.class);
				method.invoke(mWebView, View.OVER_SCROLL_NEVER);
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

	/**
	 * Loads the URL straight into the WebView with no openStyle routing, so detail URLs are not
	 * sent to another Activity.
	 */
	public void openBookDetailsPage(String url){
		if(StringUtil.isEmpty(url)) {
			return;
		}
		String url2 = StringUtil.removeToken(url);
		web.loadUrl(url2);
	}
	/**
     * 刷新回调
     */
    public interface RefreshCallBack {
        public abstract void onRefreshChanged();
    }
    public void setRefreshCallBack(RefreshCallBack callBack){
        this.refreshCallBack = callBack;
    }
    public  String mTitle;
    public RefreshCallBack refreshCallBack;
	public void setDragRefresh(boolean use){
	}
	/** 释放资源  */
	public void destroy() {
		((ViewGroup) this.getParent()).removeView(this);
		this.removeAllViews();
		if(web != null) {
            ((ViewGroup) web.getParent()).removeView(web);
            web.removeAllViews();
            web.destroy();
            web = null;
        	wapChromeClient = null;
    		wapClient = null;
        }
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The counter starts at 1. The first message, sent right away, makes it 2 and schedules
		// the next one after 1 s. Then it goes to 3 and 4, and at 5 the indicator is hidden, about
		// 3 s after the refresh. Returning false leaves the message unconsumed.
		if (msg.what == 101) {
			mRefreshTime ++;
			if (mRefreshTime <= 4) {
				mHandler.sendEmptyMessageDelayed(101, 1000);
			} else {
					hideRefreshLayout();
			}
		}
		return false;
	}

	/**
	 * The refresh reset is posted to the refresh layout. Inside it, pending 101 messages are
	 * removed and the counter goes back to 1, so the next refresh gets a full countdown.
	 */
	private void hideRefreshLayout() {
		if (mProgressWheel.getVisibility() == View.VISIBLE){
			mProgressWheel.setVisibility(GONE);
		}
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.setRefreshing(false);
				mHandler.removeMessages(101);
				mRefreshTime = 1;
			}
		});
	}
}
