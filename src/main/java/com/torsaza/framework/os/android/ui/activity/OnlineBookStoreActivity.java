/*
 * Hosts a web store page in a WapView inside a swipe-back frame, and links the page's JavaScript
 * to native code through a JSCatch object exposed as "tkr". The URL, script and tip are written
 * under shared keys by open and onSaveInstanceState and read back in parseInputParam. The stored
 * URL then drives several substring checks: which broadcast receiver to register, whether drag
 * refresh and swipe-back are enabled, how back behaves, and which result code goes back to the
 * caller. Back navigation keeps the WebView history and OnlineBookPageManager's page stack in step
 * through popBookPage. updateView, the IOnlineViewerCallback hook, posts a Message to the
 * main-looper handler, and handleMessage then swaps the caption panel between share and feedback.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.activity.DownloadActivity;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.IOnlineViewerCallback;
import com.torsaza.framework.model.file.format.online.OnlineBookPageManager;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.share.ShareGift;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.WapListener;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.BookStorePage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FileList;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureListener;
import com.torsaza.framework.os.android.ui.view.ShelfDailyShareDialog;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.ImageUtil;
import com.torsaza.framework.os.android.util.PhotoAlbumObserver;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;

import java.util.Arrays;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public final class OnlineBookStoreActivity extends BaseActivity implements View.OnClickListener, Handler.Callback,
		IOnlineViewerCallback {
	/**
	 * Keys shared by open, onSaveInstanceState and parseInputParam; the script and tip keys are
	 * written only when non-empty, so readers check containsKey before reading them.
	 */
	protected static final String INPUT_PARAM_WAP_URL = "IP_WAP_URL";
	protected static final String INPUT_PARAM_WAP_JS = "IP_WAP_URL_JS";
	protected static final String INPUT_PARAM_WAP_TIPS = "IP_WAP_URL_TIP";

	/**
	 * Request code passed to FileList.pickImage from both review dialogs; the picker's result
	 * comes back to changeSnapImage through onActivityResult.
	 */
	private final int select_image = 8602;
	/**
	 * These codes are returned by getResultCode according to the page URL, and UserAccountInfo
	 * reads them as result codes coming back from child pages.
	 */
	public static final int changeUserCode = 1000;
	public static final int editeUserInfoCode = 1001;
	public static final int buyVipCode = 1002;
	public static final int rechargeCode = 1003;
	public static final int userAccountInfoCode = 1004;
	public static final int userStoreSeting = 1005; // 个人设置
	public static final int READ_BOOK_RESULT = 2000; // 读书
	private static final int fiveStarPraise = 1006; // 自定义五星好评的返回
	/**
	 * Built in initContentView on the main looper with this activity as callback, so handleMessage
	 * always runs on the UI thread; onClick and updateView skip their work while it is null.
	 */
	Handler handler = null;
	private LinearLayout layout;
	private TextView mFeedbackTv;
	private ImageView mShareTv;
	/**
	 * Shared by both caption views: wrap content, centred vertically against the right edge.
	 */
	private FrameLayout.LayoutParams params;
	/**
	 * Set when the start URL contains NBSConstant.OP_ACTIVITY; onBackward then closes the page
	 * instead of stepping back in history.
	 */
	boolean isVipPage = false; // 会员中心的页面

	/**
	 * Page kinds returned by BroadcastReceiverWapId; any of these four makes setWapView register
	 * the receiver, and 0 means none applies.
	 */
	private static final int RECHARE_WAP_CHANNAL = 201; // 充值的的Url，接收广播关闭
	private static final int RECHARGE_WAP_MONEY = 202;
	private static final int RECHARGE_WAP_BANK = 203;
	private static final int USER_SIGN_PAGE = 204;

	/**
	 * Stays null in the my-app entry mode because setWapView is skipped, which is why the back
	 * button and onKeyDown null-check it.
	 */
	WapView wap;
	/**
	 * One receiver handles both the recharge and sign-share broadcasts; it is nulled after every
	 * unregister so onDestroy, finish and rechargeUnregister never unregister it twice.
	 */
	private BroadcastReceiver receiver = null;
	private boolean isFromMyApp = false; // 是否从我的应用进入
	private Stack<String> bookStack = new Stack<String>();

	String website;
	String js;
	String tips;
	/**
	 * onClick ignores every click while this is false.
	 */
	boolean isControllerShown = false;

	private JSCatch jsCatch;
	public OnlineResourceItem mOnlinResItem;

	/**
	 * Set by UserAccountInfo after a child page reports a change; only then does getResultCode
	 * return userAccountInfoCode for the account page instead of 0.
	 */
	private boolean isNeedNotify = false;
	private String bookId; // 书籍的id标识
	/**
	 * Set when the review upload finishes, and required by getResultCode before it reports
	 * fiveStarPraise for the five-star page.
	 */
	private boolean praiseIsOk = false; // 五星好评的执行是否成功

	@Override
	protected void parseInputParam(final Bundle savedInstanceState) {
		// 从我的应用进入时不需要解析参数
		if (isFromMyApp) {
			return;
		}

		// A null bundle leaves website, js and tips untouched; otherwise a missing script or tip
		// key resets that field to null rather than keeping an older value.
		if (savedInstanceState != null) {
			website = savedInstanceState.getString(INPUT_PARAM_WAP_URL);
			if (savedInstanceState.containsKey(INPUT_PARAM_WAP_JS)) {
				js = savedInstanceState.getString(INPUT_PARAM_WAP_JS);
			} else {
				js = null;
			}

			if (savedInstanceState.containsKey(INPUT_PARAM_WAP_TIPS)) {
				tips = savedInstanceState.getString(INPUT_PARAM_WAP_TIPS);
			} else {
				tips = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the register call at the end of initContentView; the receiver is null-checked
		// because finish or rechargeUnregister may already have removed it.
		EventBus.getDefault().unregister(this);
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
		// 从“我的应用”进入，退出时注销登录
		if (isFromMyApp) {
			ApplicationInfo.nbsApi.getLoginUserInfo().logout();
		}
	}

	/* 从上一个activity传入需要显示的网址 */
	public static boolean open(Activity activity, String website, String js, String tip, int requestId) {
		// Returns true only when the activity was actually started; an empty URL, no network, or
		// any thrown Exception or Error gives false. The caller gets the outcome in
		// onActivityResult under requestId.
		try {
			if (StringUtil.isEmpty(website)) {
				return false;
			}

			website = StringUtil.removeToken(website);

			// The offline toast's message view is looked up through android.R.id.message so that
			// its text can be centred.
			if (!AndroidHardware.networkIsAvailable(activity)) {
				Toast toast = Toast2.makeText(activity, R.string.tips_network_unavailable, Toast.LENGTH_SHORT);
				TextView tv = (TextView) (toast.getView().findViewById(android.R.id.message));
				tv.setGravity(Gravity.CENTER);
				toast.show();
				return false;
			}

			final Intent intent = new Intent(activity, OnlineBookStoreActivity.class);
			intent.putExtra(INPUT_PARAM_WAP_URL, website);
			if (!StringUtil.isEmpty(js)) {
				intent.putExtra(INPUT_PARAM_WAP_JS, js);
			}

			if (!StringUtil.isEmpty(tip)) {
				intent.putExtra(INPUT_PARAM_WAP_TIPS, tip);
			}

			activity.startActivityForResult(intent, requestId);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Mirrors open: the URL is always saved, the script and tip only when non-empty, so
		// parseInputParam resets missing ones to null.
		outState.putString(INPUT_PARAM_WAP_URL, website);
		if (!StringUtil.isEmpty(js)) {
			outState.putString(INPUT_PARAM_WAP_JS, js);
		}

		if (!StringUtil.isEmpty(tips)) {
			outState.putString(INPUT_PARAM_WAP_TIPS, tips);
		}
	}

	@Override
	@TargetApi(3)
	protected void initContentView(final Bundle savedInstanceState) {
		// The handler is created before super.initContentView and before the page manager is
		// initialised, since updateView drops messages while it is null.
		handler = new Handler(getMainLooper(), this);
		super.initContentView(savedInstanceState);

		// 判断是否是从我的应用进入
		isFromMyApp = OnlineBookPageManager.getInstance().judgeMyApp(this, getIntent());

		// The start page is registered with this activity as both context and view callback; the
		// trailing 0 sits where OpenUrl later passes the WebView's scroll offset.
		OnlineBookPageManager.getInstance().initUrl(this, website, this, true, true, 0);
		// In the my-app entry mode no WapView or JSCatch is created, so wap and jsCatch stay null
		// for the rest of the activity's life.
		if (!isFromMyApp) {
			setWapView();
		}

		setRightPanel();

		// Header back: steps back through the WebView history and the page stack together when
		// possible, otherwise closes.
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wap != null && wap.getWebView().canGoBack()) {
					popBookPage();
				} else {
					close();
				}
			}
		});

		// Registered last; refreshActivityPage reloads wap, which exists only if setWapView ran.
		EventBus.getDefault().register(this);
	}

	private void setRightLayout(boolean isShare) {
		// Only one of the two views is shown at a time; clearing first lets the same instances be
		// added again on every handleMessage call.
		layout.removeAllViews();
		if (isShare) {
			layout.addView(mShareTv);
		} else {
			layout.addView(mFeedbackTv);
		}
		this.setCaptionPanelView(layout, params);
	}

	// 设置右边栏信息
	private void setRightPanel() {
		mFeedbackTv = new TextView(this);
		mFeedbackTv.setTextColor(getResources().getColor(R.color.black_right_edit)); // 黑色
		mFeedbackTv.setBackgroundResource(R.drawable.rightpanel_text_selector);
		mFeedbackTv.setTextSize(15);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Both paddings are 10dp converted for the current density, e.g. 30 px at a density of
		// 3.0.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int pading1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;

		mShareTv = new ImageView(this);
		mShareTv.setPadding(pading1, pading1, pading1, padding);
		mShareTv.setImageResource(R.drawable.oneshare_share_store_selector);
		mShareTv.setScaleType(ImageView.ScaleType.CENTER_CROP);

		layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		// 使用默认的右边栏
		mFeedbackTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineBookStoreActivity.this, FeedbackActivity.class));
			}
		});
		mShareTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog takes the page manager's current book id and name, so it shares
				// whatever book page was most recently pushed there.
				final ShelfDailyShareDialog dailyShare = new ShelfDailyShareDialog(OnlineBookStoreActivity.this);
				dailyShare.setWhere(2);
				dailyShare.setBookId(OnlineBookPageManager.getInstance().getCurrentBookId());
				dailyShare.setBookName(OnlineBookPageManager.getInstance().mBookName);
				dailyShare.show();
			}
		});
	}

	private void setWapView() {
		wap = new WapView(this);
		wap.enableTitle(true);
		// OpenUrl is invoked from page JavaScript, so the view change goes through runOnUiThread;
		// the page manager is told about the new page with false where the start page passes true,
		// plus the WebView's current scroll offset.
		jsCatch = new JSCatch(this) {

			@Override
			@JavascriptInterface
			public void OpenUrl(final String bookUrl) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						wap.openBookDetailsPage(bookUrl);
					}
				});
				OnlineBookPageManager.getInstance().initUrl(OnlineBookStoreActivity.this, bookUrl, OnlineBookStoreActivity.this,
						false, true, wap.getWebView().getScrollY());
			}
		};
		jsCatch.setTitleChangetCallback(this);
		// Each listener callback builds a javascript: URL and loads it, so the named function runs
		// in the current page; e.g. setVip(true) loads "javascript:VipInfo(1)".
		jsCatch.setWapListener(new WapListener() {

			@Override
			public void refreshWap() {
				wap.getWebView().reload();
			}

			@Override
			public void closeWap() {
				finish();
			}

			@Override
			public void closeBind(final int bindCode) {
				wap.getWebView().loadUrl("javascript:CloseBind(" + bindCode + ")");
			}

			// 直接登录，直接定向
			@Override
			public void wapInput(String url) {
				wap.getWebView().loadUrl("javascript:Direct(" + url + ")");
			}

			// wap弹框：window.tkr.onDlg(dlgName, code)
			@Override
			public void onDlg(final String dlgName, final int code) {
				// dlgName is inserted verbatim as the function name, so onDlg("Foo", 3) calls
				// Foo(3) in the page.
				wap.getWebView().loadUrl("javascript:" + dlgName + "(" + code + ")");
			}

			@Override
			public void setVip(boolean isVip) {
				wap.getWebView().loadUrl("javascript:VipInfo(" + (isVip ? 1 : 0) + ")");
			}
		});
		// Makes jsCatch reachable from page scripts as window.tkr.
		wap.getWebView().addJavascriptInterface(jsCatch, "tkr");
		wap.setUserAgent("com.torsaza.framework"); // 设置UA
		initWebViewController();
		// Every link the page tries to follow is loaded through openWAP in the same view; the
		// error and page start/finish callbacks do nothing.
		wap.setOpenMode(0, new WapView.UrlLoadingCallback() {

			@Override
			public void shouldOverrideUrlLoading(WebView view, String url) {
				wap.openWAP(url, null, null);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

			}

			@Override
			public void onPageFinished(WebView view, String url) {
			}

			@Override
			public void onPageStarted(WebView view, String url) {
			}
		});
		// With no URL nothing is loaded, no home is set and no receiver is registered.
		if (website != null) {
			// Needs wap to exist already; it can only switch drag refresh off, and its return
			// value is always false.
			jugeDragRefreshPage(website);
			wap.setHome(website, js, tips);
			wap.openWAP(website, js, tips);
			if (website != null && website.indexOf(NBSConstant.OP_ACTIVITY) > -1) {
				isVipPage = true;
			}
			// E.g. a URL containing "/User/PayMoney" maps to RECHARGE_WAP_MONEY and registers the
			// receiver, while a plain store URL maps to 0 and registers nothing.
			int wapId = BroadcastReceiverWapId(website);
			switch (wapId) {
			case RECHARE_WAP_CHANNAL:
			case RECHARGE_WAP_MONEY:
			case RECHARGE_WAP_BANK:
			case USER_SIGN_PAGE:
				// 充值和签到页面需要接收广播
				onReceiverRegister();
				break;
			default:
				break;
			}
		}
	}

	private void initWebViewController() {
		BackGestureFrameLayout bgfl = new BackGestureFrameLayout(this);
		// Swipe-back is disabled only for "/User/Label" pages; when it fires with no history left
		// it calls finish directly rather than close as the header button does.
		bgfl.setEnableBackGesture(jugeDragBlack(website));
		bgfl.setBackGeastureListener(new BackGestureListener() {

			@Override
			public void OnBack() {
				if (wap.getWebView().canGoBack()) {
					popBookPage();
				} else {
					finish();
				}
			}
		});

		bgfl.addView(wap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The swipe frame holding wap becomes the whole content view, replacing what
		// super.initContentView had set.
		setContentView(bgfl);
	}

	@Override
	public void onClick(final View v) {
		if (!isControllerShown) {
			return;
		}

		if (ValueUtil.isEmpty(handler)) {
			return;
		}

		// The command runs 300 ms later through the handler, keyed by the clicked view's id, which
		// onMenuCmd matches against string resource ids.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onMenuCmd(v.getId());
			}
		}, 300);
	}

	private void onMenuCmd(final int itemId) {
		final Intent intent;
		Dialog dlg;
		switch (itemId) {
		case R.string.common_back:
			finish();
			break;
		case R.string.common_web_backward:
			// onCmd codes used here: 1 backward, 2 forward, 3 home.
			wap.onCmd(1);
			break;
		case R.string.common_web_forward:
			wap.onCmd(2);
			break;
		case R.string.common_web_home:
			wap.onCmd(3);
			break;
		case R.string.common_web_refresh:
			wap.getWebView().reload();
			break;
		case R.string.common_web_tel:
			dlg = UIFactory.createCustomServiceDlg(this);
			if (dlg != null) {
				dlg.show();
			}
			UmengEventService.UserContactUS();
			break;
		case R.string.download_manager:
			intent = new Intent(this, DownloadActivity.class);
			startActivity(intent);
			UmengEventService.UserDownload();
			break;
		case R.string.common_web_user_center:
			// The user centre and fast recharge open another instance of this activity with
			// recent_page_book_store as request code, so their results land in onActivityResult's
			// default branch.
			String ucWebsite = ApplicationInfo.nbsApi.getUserUrl(this);
			OnlineBookStoreActivity.open(this, ucWebsite, null, null, R.string.recent_page_book_store);
			UmengEventService.UserCenter();
			break;
		case R.string.menu_fast_recharge:
			String fastRechargeSystem = ApplicationInfo.nbsApi.getPayWay(this);
			OnlineBookStoreActivity.open(this, fastRechargeSystem, null, null, R.string.recent_page_book_store);
			UmengEventService.UserQuickRecharge();// umeng统计快速充值
			break;
		default:
			break;
		}
	}

	@Override
	protected void onBackward() {
		// Steps back through WebView history only, without popping the page manager stack as
		// popBookPage does.
		if (isVipPage || !wap.getWebView().canGoBack()) { // 充值页面返回不可直接退出
			close();
		} else {
			wap.onCmd(1);
		}
	}

	@Override
	protected int setResult(Bundle bundle) {
		// The result code depends on the URL this instance was opened with, not the page currently
		// shown.
		return getResultCode();
	}

	// 根据当前页面返回结果码
	private int getResultCode() {
		int code = 0;
		// A positive online-read count wins over every URL check and also clears
		// isFirstReadOnlineBook. Otherwise the first matching path wins: e.g. ".../User/VIP?x=1"
		// gives buyVipCode (1002); the account page gives 1004 only after isNeedNotify was set; no
		// match gives 0.
		if (ChargeCenter.firstReadOnlineBookCount > 0) {
			ChargeCenter.isFirstReadOnlineBook = false;
			return READ_BOOK_RESULT;
		}
		if (!StringUtil.isEmpty(website)) {
			if (website.indexOf("/User/EditUserInfo") > -1) {
				code = editeUserInfoCode;
			} else if (website.indexOf("/User/VIP") > -1) {
				code = buyVipCode;
			} else if (website.indexOf("/User/Payway") > -1) {
				code = rechargeCode;
			} else if (website.indexOf("/User/UserAccountInfo") > -1) {
				code = isNeedNotify ? userAccountInfoCode : code;
			} else if (website.indexOf("/User/Label") > -1) {
				code = userStoreSeting;
			} else if (praiseIsOk && website.indexOf("static/fivestar.html") > -1) {
				code = fiveStarPraise;
			}
		}
		return code;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The account page reloads once when AppManager's flag is set; the flag is then cleared so
		// later resumes don't reload again.
		if (!StringUtil.isEmpty(website) && website.contains("/User/UserAccountInfo")
				&& AppManager.getInstance().isNeedReloadUserAcount) {
			if (wap != null) {
				wap.getWebView().reload();
			}
			AppManager.getInstance().isNeedReloadUserAcount = false;
		}
		// Night mode forces brightness 15; otherwise manual mode copies the system brightness
		// scaled by 100, and automatic mode passes -1.
		if (ApplicationInfo.getDayOrNeightMode()) {
			// 如果是夜间模式
			AndroidHardware.setActivityBrightness(this, 15);
		} else {
			if (!AndroidHardware.isAutoBrightness(this)) {
				AndroidHardware.setActivityBrightness(this, (int) (AndroidHardware.getSystemBrightness(this) * 100));
			} else {
				AndroidHardware.setActivityBrightness(this, -1);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Known request codes are handled first; any other code falls to the URL checks in the
		// default branch.
		switch (requestCode) {
		case 102:
			AndroidHardware.setActivityOrientation(this, 2);
			break;
		case 10104:// QQ分享授权回调
			SocialPlatform socialPlatform = SocialApiClient.getPlatform("QQ");
			if (socialPlatform != null) {
				socialPlatform.handleActivityResultData(this, requestCode, resultCode, data);
			}
			break;
		case 8601:
			// The review flow starts 3.5 s later behind a wait dialog; finish removes this pending
			// callback if the page closes first.
			final WaitDialog wd = new WaitDialog(this, true);
			wd.show();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					wd.hide();
					fiveStarPraise();
				}
			}, 3500);
			break;
		case select_image:
			changeSnapImage(resultCode, data);
			break;
		default:
			// Unmatched request codes are routed by this page's URL: the account page reads
			// resultCode as one of the user codes, the lottery page reloads, and a sign-in page
			// reloads only when the child returned fiveStarPraise.
			if (!StringUtil.isEmpty(website) && website.indexOf("/User/UserAccountInfo") > -1)
				UserAccountInfo(resultCode);
			else if (!StringUtil.isEmpty(website) && website.indexOf("/User/Lottery") > -1) {
				wap.getWebView().reload();
			} else if (resultCode == fiveStarPraise) {
				if (!StringUtil.isEmpty(website) && website.indexOf("User/Signin") > -1) {
					wap.getWebView().reload();
				}
			}
			break;
		}
	}

	/**
	 * 发布评论后，需要调支持五星好评，并上传图片
	 */
	private void fiveStarPraise() {
		try {
			// Takes the latest photo found by PhotoAlbumObserver; a path leads to the confirm
			// dialog, none to the no-screenshot dialog, and an exception is printed and ends the
			// flow.
			String noChangeImagePath = null;
			PhotoAlbumObserver observer = new PhotoAlbumObserver(this);
			noChangeImagePath = observer.getLastPhotoPath();
			if (!StringUtil.isEmpty(noChangeImagePath)) {
				cofirmUploadImage(noChangeImagePath);
			} else {
				noSnapImage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private void changeSnapImage(int resultCode, Intent data) {
		// A cancelled picker goes straight to the no-screenshot dialog.
		if (resultCode == Activity.RESULT_CANCELED)
			noSnapImage();
		else {
			try {
				String newFilePath = null;
				// Any Exception or Error in this block is caught and ignored, leaving no dialog on
				// screen.
				Uri result = data.getData();
				if (result != null) {
					ContentResolver contentResolver = getContentResolver();
					Cursor cursor = contentResolver.query(result, null, null, null, null);
					if (cursor != null) {
						String displayName;
						String size;
						String type;
						try {
							// The first query reads the picked item's display name, size and MIME
							// type; those three values then locate the matching row in the
							// external images table, whose DATA column gives the file path.
							int nameIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
							int sizeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
							int typeIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE);
							cursor.moveToFirst();
							displayName = cursor.getString(nameIdx);
							size = cursor.getString(sizeIdx);
							type = cursor.getString(typeIdx);
						} finally {
							cursor.close();
						}
						String clause = MediaStore.Images.Media.DISPLAY_NAME + "=? and "
								+ MediaStore.Images.Media.MIME_TYPE + "=? and " + MediaStore.Images.Media.SIZE + "=?";
						String[] clauseArgs = new String[] { displayName, type, size };
						cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
								MediaStore.Images.ImageColumns._ID, MediaStore.Images.Media.DATA }, clause, clauseArgs, null);
						if (cursor != null) {
							try {
								// Only the first matching row's path is used.
								cursor.moveToNext();
								newFilePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
							} finally {
								cursor.close();
							}
						}
					}
					// An empty path after both lookups falls back to the no-screenshot dialog.
					if (!StringUtil.isEmpty(newFilePath)) {
						cofirmUploadImage(newFilePath);
					} else {
						noSnapImage();
					}
				} else { // 没有返回图片路径
					noSnapImage();
				}
			} catch (Error e) {

			} catch (Exception e) {

			}
		}
	}

	/**
	 * 截图确认上传
	 */
	private void cofirmUploadImage(final String newFilePath) {
		// This decode is only the dialog preview; the upload decodes the file again capped at
		// 480x800. The reselect button reopens the picker, so its result re-enters
		// changeSnapImage.
		Bitmap filterBt = ImageUtil.decodeNormalBitmapFromFile(this, newFilePath);
		DialogInterface.OnClickListener reselect = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FileList.pickImage(OnlineBookStoreActivity.this, select_image);
			}
		};
		UIFactory.perfectCommentDlg(this, 0, filterBt, R.string.perfect_comment_ok, R.string.perfect_comment_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Success sets praiseIsOk and finishes, so getResultCode can report
						// fiveStarPraise; the toast shows the "r" field of the first array
						// element, or an empty text when it is absent or unreadable. A null
						// content finishes without a toast, and failure only shows the error,
						// leaving the page open.
						NBSApiCallback cb = new NBSApiCallback() {
							@Override
							public void onFinished(final Object content) {
								praiseIsOk = true;
								if (content == null) {
									finish();
									return;
								}
								String msg = "";
								try {
									JSONArray json = (JSONArray) content;
									if (json != null && json.length() > 0) {
										JSONObject item = json.getJSONObject(0);
										if (item != null && item.has("r"))
											msg = item.getString("r");
									}
								} catch (Exception e) {
								}

								ToastHelper.show(OnlineBookStoreActivity.this, msg);
								finish();
							}

							@Override
							public void onFailed(final NBSError err) {
								ToastHelper.show(OnlineBookStoreActivity.this, err.errMsg);
							}
						};

						try {
							// The comment id is read from the "user_data" preferences only when
							// the in-memory value is empty.
							if (StringUtil.isEmpty(ChargeCenter.perfect_comment_id)) {
								ChargeCenter.perfect_comment_id = StorageService.readPreferences(OnlineBookStoreActivity.this,
										"user_data", "perfect_comment_id", "");
							}
							// Whatever submitFiveStarPraise returns is passed on as the id for the
							// image upload.
							String bookId = ApplicationInfo.nbsApi.submitFiveStarPraise(OnlineBookStoreActivity.this);
							Bitmap filterBt = ImageUtil.decodeBitmapFromFile(newFilePath, 480, 800);
							ImageUtil.uploadUserIcon(OnlineBookStoreActivity.this, filterBt, bookId, cb);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, reselect);
	}

	/**
	 * 没有取到截图后调用
	 */
	private void noSnapImage() {
		// Same reselect behaviour as the confirm dialog; the other button only dismisses.
		DialogInterface.OnClickListener reselect = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FileList.pickImage(OnlineBookStoreActivity.this, select_image);
			}
		};
		UIFactory.perfectCommentDlg(this, R.string.perfect_comment_txt2, null, R.string.cancel, R.string.perfect_comment_cancel2,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, reselect);
	}

	// 从用户中心edit人员资料返回回来的
	private void UserAccountInfo(int resultCode) {
		switch (resultCode) {
		case changeUserCode:
			isNeedNotify = true;
			wap.ClearHistory();
			// Marks BookStorePage slots 0 to 3 (end index 4 is exclusive) as empty and error-free
			// after clearing history, then finishes; the other three codes reload in place. All
			// four set isNeedNotify.
			Arrays.fill(BookStorePage.wapViewIsEmpty, 0, 4, true);
			Arrays.fill(BookStorePage.wapErrorIsShow, 0, 4, false);
			finish();
			break;
		case editeUserInfoCode:
			isNeedNotify = true;
			wap.getWebView().reload();
			break;
		case buyVipCode:
			isNeedNotify = true;
			wap.getWebView().reload();
			break;
		case rechargeCode:
			isNeedNotify = true;
			wap.getWebView().reload();
			break;
		default:
			break;
		}
	}

	// 判断是否需要下拉刷新
	private boolean jugeDragRefreshPage(String website) {
		// Only switches drag refresh off, for the edit-info and label pages; it never switches it
		// back on.
		if (wap != null && !StringUtil.isEmpty(website)
				&& (website.indexOf("/User/EditUserInfo") > -1 || website.indexOf("/User/Label") > -1)) {
			wap.setDragRefresh(false);
		}
		return false;
	}

	// 判断是否能够滑动返回回来
	private boolean jugeDragBlack(String website) {
		if (!StringUtil.isEmpty(website) && website.indexOf("/User/Label") > -1) {
			return false;
		}
		return true;
	}

	@Override
	public void finish() {
		try {
			// Removes the receiver, drops pending handler work such as delayed menu commands and
			// the 3.5 s review start, and detaches the JS listener. Any Exception or Error,
			// including jsCatch being null in my-app mode, is caught so that super.finish still
			// runs.
			if (receiver != null) {
				unregisterReceiver(receiver);
				receiver = null;
			}
			handler.removeCallbacksAndMessages(null);
			jsCatch.setWapListener(null);
		} catch (Exception e) {

		} catch (Error e) {

		}
		super.finish();
	}

	// 返回是哪个支付通道
	private int BroadcastReceiverWapId(String website) {
		// The first matching path wins; e.g. ".../User/Signin" gives USER_SIGN_PAGE.
		if (!StringUtil.isEmpty(website)) {
			if (website.indexOf("/User/Payway") > -1) {
				return RECHARE_WAP_CHANNAL;
			} else if (website.indexOf("/User/PayMoney") > -1) {
				return RECHARGE_WAP_MONEY;
			} else if (website.indexOf("/User/Bank") > -1) {
				return RECHARGE_WAP_BANK;
			} else if (website.indexOf("/User/Signin") > -1) {
				return USER_SIGN_PAGE;
			}
		}
		return 0;
	}

	// 注册各类广播接收器
	private void onReceiverRegister() {
		// Calling this again keeps the existing receiver, so only one is ever registered at a
		// time.
		if (receiver != null) {
			return;
		}
		receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// The recharge action unregisters the receiver and finishes. The sign-share action
				// asks the server for the gift with ShareGift.bid; success clears the bid and gift
				// flag, then calls the page's refreshShare with the message in single quotes and
				// shows it as a toast.
				if (intent != null && intent.getAction().equals("com.torsaza.recharge")) {
					rechargeUnregister();
				}
				// 用户签到界面，可以分享礼品
				else if (intent != null && intent.getAction().equals("com.torsaza.sign.share")) {
					final NBSApiCallback cb = new NBSApiCallback() {
						@Override
						public void onFinished(final Object content) {
							final String msg = (String) content;
							ShareGift.bid = null;
							ShareGift.canGetGift = false;
							// UI work from the callbacks is posted to the main-looper handler.
							handler.post(new Runnable() {

								@Override
								public void run() {
									wap.getWebView().loadUrl("javascript:refreshShare('" + msg + "')");
									ToastHelper.show(OnlineBookStoreActivity.this, msg);
								}
							});
						}

						@Override
						public void onFailed(final NBSError err) {
							handler.post(new Runnable() {

								@Override
								public void run() {
									ToastHelper.show(OnlineBookStoreActivity.this, err.errMsg);
								}
							});
						}
					};
					final WaitDialog load = new WaitDialog(OnlineBookStoreActivity.this, true);
					ApplicationInfo.nbsApi.onShareGift(OnlineBookStoreActivity.this, ShareGift.bid, cb, load);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.torsaza.recharge");
		filter.addAction("com.torsaza.sign.share");
		filter.addAction("com.torsaza.activity.share");
		registerReceiver(receiver, filter);
	}

	// 注销用于关闭充值的广播接收器
	private void rechargeUnregister() {
		// The null check turns a repeated recharge broadcast into a no-op.
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
			finish();
		}
	}

	/** 关闭充值页面 */
	public static void sendCloseRechargeWap(Context context) {
		// Every instance whose receiver is registered, i.e. one opened on a recharge or sign-in
		// URL, finishes when this broadcast arrives.
		if (context != null) {
			Intent i = new Intent("com.torsaza.recharge");
			context.sendBroadcast(i);
		}
	}

	/** 分享成功，通知签到界面 */
	public static void onShareNotifySignPage(Context context) {
		if (context != null) {
			Intent i = new Intent("com.torsaza.sign.share");
			context.sendBroadcast(i);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// History is stepped back only while ApplicationInfo.EndPageFlag is false; otherwise
			// the whole page stack is emptied before closing. The back key is always consumed.
			if (wap != null && wap.getWebView().canGoBack() && !ApplicationInfo.EndPageFlag) {
				popBookPage();
				BookInfoManager.getInstance().setViewStatus(BookInfoManager.getInstance().getCurrentBookInfo(), 3);
			} else {
				OnlineBookPageManager.getInstance().popAll();
				close();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void popBookPage() {
		// Keeps the WebView history and the page manager stack one-to-one; callers check canGoBack
		// first.
		wap.getWebView().goBack();
		OnlineBookPageManager.getInstance().popBookPage(this, this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		// msg.obj must be a Boolean, which updateView always supplies; it selects share (true) or
		// feedback (false) for the caption panel.
		boolean isShowShare = (Boolean) msg.obj;
		setRightLayout(isShowShare);
		int id = msg.what;
		mFeedbackTv.setText("反馈");
		return false;
	}

	@Override
	public void updateView(int msg, boolean glifflagtmp) {
		// msg goes in what and the flag in obj, autoboxed; with no handler yet the update is
		// dropped.
		if (handler != null) {
			Message message = Message.obtain();
			message.what = msg;
			message.obj = glifflagtmp;
			handler.sendMessage(message);
		}
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "refreshActivityPage")
	public void refreshActivityPage(BaseEventNew baseEvent) {
		// Main-thread EventBus subscriber for the "refreshActivityPage" tag; only tagInt 1
		// triggers a reload.
		if (baseEvent == null) {
			return;
		}
		if (baseEvent.tagInt == 1) {
			wap.getWebView().reload();
		}
	}
}
