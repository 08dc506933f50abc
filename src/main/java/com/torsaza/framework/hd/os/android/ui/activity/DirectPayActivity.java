/*
 * Hosts a web page full-screen inside a back-gesture layout, and either loads a given URL or, when
 * both recharge IDs are present and the user is logged in, sends a pay request instead. The static
 * launch method checks the URL and the network, then starts the activity for a result. The URL and
 * IDs travel under the same keys that onSaveInstanceState writes and restoreState reads back.
 * Recharge or pay URLs keep the web view hidden, with a loading dialog prepared. The result code
 * reported back depends on ChargeCenter state and the URL.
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
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.recharge.config.RechargeUrls;
import com.torsaza.framework.hd.os.android.net.recharge.request.PayRequest;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.hd.os.android.ui.uicontrols.LoadingDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.os.android.util.StringUtil;
import com.nineoldandroids.animation.Animator;

import java.util.ArrayList;
import java.util.List;

public final class DirectPayActivity extends BaseActivity implements View.OnClickListener, Animator.AnimatorListener {

	private JSCatch jsBridge;

	protected boolean restored;

	Handler handler = new Handler();

	WapView wapView;
	String url;

	/**
	 * 充值需要的参数
	 */
	String tpcId;
	String pscId;

	String homeTitle;
	String homeTag;

	LoadingDialog loadingDialog;

	public List urlHandlers = new ArrayList();

	View toolbar;
	View sideBar;
	private View bottomBar;

	boolean showAllViews = false;

	/**
	 * When not logged in, nothing is sent, and initViews also skips opening a page because both
	 * IDs were set, so the screen stays empty.
	 */
	private void requestRecharge(String tpcId, String pscId) {
		if (ApplicationInfo.nbsApi.isLogin()) {
			PayRequest request = new PayRequest(this);
			request.send(ApplicationInfo.nbsApi.getUserID(), tpcId, pscId, new PayCallback(this));
		}
	}

	/**
	 * Returns true only once startActivityForResult has been called; an empty URL, no network, or
	 * any thrown Exception or Error gives false. The token is stripped from the URL before it is
	 * put in the intent.
	 */
	public static boolean launch(Activity context, String url, String tpcId, String pscId, int wapRequestCode) {
		try {
			if (StringUtil.isEmpty(url)) {
				// 如果url为空，则返回false
				return false;
			}
			url = StringUtil.removeToken(url);

			boolean isConnected = AndroidHardware.networkIsAvailable(context);
			if (!isConnected) {
				// Centers the toast text; if the toast view has no android.R.id.message, the cast
				// result is null, the call throws, and the catch below returns false.
				Toast toast = Toast2.makeText(context, R.string.no_network_connect, Toast.LENGTH_SHORT);
				View v = toast.getView();
				TextView textView = (TextView) v.findViewById(android.R.id.message);
				textView.setGravity(Gravity.CENTER);
				toast.show();
				return false;
			}

			Intent intent = new Intent(context, DirectPayActivity.class);
			if (intent != null) {
				intent.putExtra("IP_WAP_URL", url);

				// Optional IDs are added only when non-empty, so the receiver finds absent extras
				// rather than empty strings.
				if (!StringUtil.isEmpty(tpcId)) {// 订单号不能为空
					intent.putExtra("IP_WAP_TPCID", tpcId);
				}

				if (!StringUtil.isEmpty(pscId)) {
					intent.putExtra("IP_WAP_PSCID", pscId);
				}

				context.startActivityForResult(intent, wapRequestCode);
				return true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
		return false;
	}

	/**
	 * Lowercases the URL before looking for either RechargeUrls path, and gives false for null.
	 */
	private boolean isRechargeUrl(String url) {
		if (url == null) {
			return false;
		}
		url = url.toLowerCase();
		if (url.contains(RechargeUrls.rechargePath) || url.contains(RechargeUrls.payPath)) {
			return true;
		}
		return false;
	}

	/**
	 * Unknown ids fall through and do nothing; the store and rank entries reopen this same
	 * activity through launch with a fixed request code.
	 */
	void handleMenuAction(int id) {
		switch (id) {
		case R.string.main_download:
			Intent intent = new Intent(this, DownloadActivity.class);
			if (intent != null) {
				startActivity(intent);
			}
			break;

		case R.id.back: // 返回
			finish();
			break;

		case R.id.forward:
			wapView.onCmd(1);
			break;

		case R.id.history: // 历史
			wapView.onCmd(2);
			break;

		case R.id.reflesh: // 刷新
			wapView.getWebView().reload();
			break;

		case R.id.home: // 首页
			wapView.onCmd(3);
			break;

		case R.id.web_see_bookstore:// 书店主页
			launch(this, ApplicationInfo.nbsApi.getHomeUrl(this), null, null, 2131296312);
			break;
		case R.id.web_see_rank:// 书店排行榜
			launch(this, ApplicationInfo.nbsApi.getRankUrl(this), null, null, 2131296312);
			break;
		case R.id.menu_add_to_bookshelf:// 添加到书签
			Dialog dialog = BookshelfHelper.createDialog(this);
			if (dialog != null) {
				dialog.show();
			}
			break;

		}
	}

	/**
	 * The web view must already exist here, because it is added to a layout that fills the screen
	 * so back gestures reach BackGestureListener.
	 */
	private void setupLayout() {
		BackGestureFrameLayout fl = new BackGestureFrameLayout(this);
		fl.setBackGeastureListener(new BackGestureListener(this));
		fl.addView(wapView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setContentView(fl);
	}

	@Override
	public void resetBody() {
		super.resetBody();
	}

	/**
	 * url is overwritten even when its key is missing (it becomes null), while tpcId and pscId
	 * keep their earlier values if their keys are absent.
	 */
	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("IP_WAP_URL");
			if (savedInstanceState.containsKey("IP_WAP_TPCID")) {// 充值编号
				tpcId = savedInstanceState.getString("IP_WAP_TPCID");
			}

			if (savedInstanceState.containsKey("IP_WAP_PSCID")) {// 充值编号
				pscId = savedInstanceState.getString("IP_WAP_PSCID");
			}
		}
	}

	/**
	 * Handlers are tried in list order and the first match wins, but the last element is never
	 * tested: reaching it posts the delayed page switch. With one handler, index 0 equals size-1,
	 * so only the delay is posted; an empty list does nothing.
	 */
	protected void dispatchUrl(WebView view, String url) {
		String urlLower = url.toLowerCase();
		for (int i = 0; i < urlHandlers.size(); i++) {
			if (i == urlHandlers.size() - 1) {
				postDelayedAction();
				break;
			}
			UrlHandler h = (UrlHandler) urlHandlers.get(i);
			if (h.matches(urlLower)) {
				h.handle(view);
				break;
			}

		}
	}

	@Override
	protected void initViews(Bundle bundle) {
		super.initViews(bundle);
		wapView = new WapView(this);
		wapView.setNewWindowType(1);
		wapView.setLoadingEnabled(true);

		jsBridge = new WapJsBridge(this, this);
		jsBridge.setWapListener(new WapEventListener(this));
		wapView.getWebView().applyBackgroundResource(R.drawable.ic_logo);
		// The bridge is visible to page scripts under the name "tkr".
		wapView.getWebView().addJavascriptInterface(jsBridge, "tkr");
		wapView.setUserAgent("com.torsaza.framework.hd");

		// 添加wap view的布局
		setupLayout();

		wapView.setOpenMode(2, new WapOpenModeListener(this));

		// Both IDs are needed for the pay route; otherwise the URL becomes the home page and is
		// opened, and with a null URL nothing loads.
		if (!StringUtil.isEmpty(tpcId) && !StringUtil.isEmpty(pscId)) {
			requestRecharge(tpcId, pscId);
		} else if (url != null) {
			wapView.setHome(url, homeTitle, homeTag);
			wapView.openWAP(url, homeTitle, homeTag);
		}

		// The dialog is created once and reused; it is not shown here, only the web view is
		// hidden.
		if (isRechargeUrl(url))// 充值页面延迟以后显示
		{

			if (loadingDialog == null) {
				loadingDialog = LoadingDialog.create(this, null, getResources().getString(R.string.loading));
				loadingDialog.setCancelable(true);
			}
			wapView.setVisibility(View.INVISIBLE);// 隐藏WapView
			wapView.getWebView().requestFocus(View.FOCUS_DOWN);
		}
	}

	// 获取结果码
	@Override
	protected int getResultCode(Bundle state) {
		// The ChargeCenter count is checked first: a positive count gives 100 and clears
		// isFirstReadOnlineBook, a URL containing "User/EditUserInfo/" (case-sensitive) gives 101,
		// anything else gives 0.
		int resultCode = 0;
		if (ChargeCenter.firstReadOnlineBookCount > 0) {// 充值
			ChargeCenter.isFirstReadOnlineBook = false;
			resultCode = 100;
		} else if (url != null && url.indexOf("User/EditUserInfo/") > -1) {
			resultCode = 101;
		}

		return resultCode;
	}

	@Override
	protected void handleBack() {
		// 如果能回退，则回退，否则关闭
		if (wapView.getWebView().canGoBack()) {
			wapView.onCmd(1);
		} else {
			closeActivity();
		}
	}

	void postDelayedAction() {
		// Posted on the web view's queue, so PageSwitchTask runs 80 ms later on the UI thread.
		wapView.postDelayed(new PageSwitchTask(this), 80);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Bars are hidden only when showAllViews is false; null bars are skipped.
		if (!showAllViews) {
			if (toolbar != null) {
				toolbar.setVisibility(View.GONE);
			}
			if (sideBar != null) {
				sideBar.setVisibility(View.GONE);
			}
			if (bottomBar != null) {
				bottomBar.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animator arg0) {

	}

	@Override
	public void onAnimationStart(Animator arg0) {
		// Hidden bars are made visible before the animation so that it can be seen.
		if (toolbar != null && !toolbar.isShown()) {
			toolbar.setVisibility(View.VISIBLE);
		}
		if (sideBar != null && !sideBar.isShown()) {
			sideBar.setVisibility(View.VISIBLE);
		}
		if (bottomBar != null && !bottomBar.isShown()) {
			bottomBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks on a bar are dropped while showAllViews is false; any other view, or a bar when
		// it is true, runs ClickDelayTask 300 ms later on the activity's handler.
		boolean canAnimation = true;

		if (v == toolbar || v == bottomBar || v == sideBar) {
			if (!showAllViews) {
				canAnimation = false;
			}
		}

		if (canAnimation) {
			handler.postDelayed(new ClickDelayTask(this, v), 300);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The URL is always written, even when null; the IDs only when non-empty, as in launch.
		outState.putString("IP_WAP_URL", url);
		if (!StringUtil.isEmpty(tpcId)) {
			outState.putString("IP_WAP_TPCID", tpcId);
		}

		if (!StringUtil.isEmpty(pscId)) {
			outState.putString("IP_WAP_PSCID", pscId);
		}
	}
}
