/*
 * Hosts a WapView inside a full-screen back-gesture frame and loads a URL, with optional JS and
 * tips strings that are passed on to the view. open checks the URL and the network, strips a token
 * from the URL and starts the activity for a result. initContentView then builds the web view,
 * wires the back button and swaps in its own content view. The static oneShareSiteTitle is a
 * shared mode flag: when it is non-null, back goes through onBackward, swipe-back is off and a
 * share icon is shown on detail pages; onDestroy clears it. A JavaScript bridge named tkr lets
 * page scripts open URLs, and the activity answers bridge callbacks by calling page functions.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.activity.DownloadActivity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.WapListener;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.share.OneShare;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.Toast2;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuImage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureFrameLayout;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.BackGestureListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.PopMenuCallback;
import com.torsaza.framework.os.android.ui.view.SwitchView;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.sign.SignManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

public class WebBookListActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These bundle keys serve both as the launching intent's extras and as saved-state keys, so
	 * parseInputParam can read either source.
	 */
	protected static final String INPUT_PARAM_WAP_URL = "IP_WAP_URL";
	protected static final String INPUT_PARAM_WAP_JS = "IP_WAP_URL_JS";
	protected static final String INPUT_PARAM_WAP_TIPS = "IP_WAP_URL_TIP";
	private String js;
	private String tips;
	private Handler handler = new Handler();
	boolean isControllerShown = false;
	private WapView wap;
	private String website;
	/**
	 * Shared by every instance. Non-null selects share mode, and the value "homeSite" makes the
	 * share icon visible at once instead of only on detail pages.
	 */
	public static String oneShareSiteTitle;
	private ImageView mShareTv;
	/**
	 * Counts share taps made while the page title still holds the fixed marker text checked in the
	 * share click handler.
	 */
	private int shareNum;
	private RelativeLayout switchLayout;
	private SwitchView switchView;
	private TextView mFeedbackTv;
	private LinearLayout layout;
	private FrameLayout.LayoutParams params;
	public static final int userSignCodeToCity = 2005;
	public static final int userSignCodeToShelf = 2004;

	@Override
	protected void parseInputParam(Bundle bundle) {
		// A null bundle leaves website, js and tips unchanged.
		if (bundle == null) {
			return;
		}
		this.website = bundle.getString(INPUT_PARAM_WAP_URL);
		// A missing key resets the field to null, so a value from an earlier bundle does not carry
		// over.
		if (bundle.containsKey(INPUT_PARAM_WAP_JS))
			this.js = bundle.getString(INPUT_PARAM_WAP_JS);
		else
			this.js = null;
		if (bundle.containsKey(INPUT_PARAM_WAP_TIPS))
			this.tips = bundle.getString(INPUT_PARAM_WAP_TIPS);
		else
			this.tips = null;
	}

	public static boolean open(Activity activity, String website, String js, String tips,
			int requestCode) {
		try {
			if (StringUtil.isEmpty(website)) {
				return false;
			}
			// The intent gets the result of removeToken, while the emptiness check runs on the raw
			// argument.
			String delToken = StringUtil.removeToken(website);

			// Without a network it shows a centered toast and returns false without starting
			// anything.
			if (!AndroidHardware.networkIsAvailable(activity)) {// 无网络
				Toast toast = Toast2.makeText(activity, R.string.tips_network_unavailable,
						Toast.LENGTH_SHORT);
				// Centers the text by looking up the platform's standard message TextView inside
				// the toast's view.
				TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
				tv.setGravity(Gravity.CENTER);
				toast.show();
				return false;
			}

			Intent it = new Intent(activity, WebBookListActivity.class);
			it.putExtra(INPUT_PARAM_WAP_URL, delToken);
			// Empty js or tips are left out, so parseInputParam later finds no key and stores
			// null.
			if (!StringUtil.isEmpty(js))
				it.putExtra(INPUT_PARAM_WAP_JS, js);
			if (!StringUtil.isEmpty(tips))
				it.putExtra(INPUT_PARAM_WAP_TIPS, tips);
			activity.startActivityForResult(it, requestCode);
			return true;
		} catch (Exception e1) {
			e1.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		return false;
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes the same keys and the same skip-if-empty rule as open, so parseInputParam can
		// restore from this bundle.
		outState.putString(INPUT_PARAM_WAP_URL, this.website);
		if (!StringUtil.isEmpty(js))
			outState.putString(INPUT_PARAM_WAP_JS, js);
		if (!StringUtil.isEmpty(tips))
			outState.putString(INPUT_PARAM_WAP_TIPS, tips);
	}

	@Override
	protected void initContentView(Bundle savedInstanceState) {
		ActivityStack.getInstance().pushActivity(this);
		// On a first launch savedInstanceState is null, so this returns without changing anything.
		this.parseInputParam(savedInstanceState);
		setContentView(R.layout.activity_web_booklist);
		titleView = (TextView) findViewById(R.id.title);
		setTitle(getTitle());
		setBackgroundResource(R.color.activity_bkc);
		panel = (ViewGroup) findViewById(R.id.panel);
		rightPanel = (ViewGroup) findViewById(R.id.right_panel);
		// setWebView ends up calling setContentView again through initWebViewController, which
		// replaces the layout set just above.
		setWebView();
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In share mode the back button walks the page history through onBackward;
				// otherwise it closes at once.
				if (oneShareSiteTitle != null) {
					WebBookListActivity.this.onBackward();
				} else {
					close();
				}
			}
		});
		// 黑夜模式取消按钮
		img_night_model = (ImageView) findViewById(R.id.img_night_model);
		img_night_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the night-mode button and calls setBrightness.
				img_night_model.setVisibility(View.GONE);
				ApplicationInfo.setBrightness();
			}
		});
	}

	/**
	 * Builds the WapView and its bridge, installs them and loads website. It then picks the
	 * right-hand panel: the share icon in share mode, the switch bar for ScoreAddInfo URLs,
	 * otherwise a feedback link.
	 */
	public void setWebView() {
		wap = new WapView(this);
		wap.enableTitle(true);
		// This JSCatch subclass adds OpenUrl for page scripts, and it loads the URL into this same
		// WapView.
		jsCatch = new JSCatch(this) {

			@JavascriptInterface
			public void OpenUrl(String url) {
				wap.openUrl(url);
			}
		};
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
			public void closeBind(int flag) {
				// Each reply loads a javascript: URL built by plain concatenation with no quoting.
				// For example, onDlg("cb", 3) runs cb(3), and setVip(true) runs VipInfo(1).
				wap.getWebView().loadUrl("javascript:CloseBind(" + flag + ")");
			}

			@Override
			public void wapInput(String str) {
				wap.getWebView().loadUrl("javascript:Direct(" + str + ")");
			}
			
			@Override
			public void onDlg(String bindId,int flag) {
				wap.getWebView().loadUrl("javascript:"+bindId+"(" + flag + ")");
			}

			@Override
			public void setVip(boolean isVip) {
				wap.getWebView().loadUrl("javascript:VipInfo(" + (isVip ? 1 : 0) + ")");
			}
		});
		// The bridge is registered under the name tkr before any page is opened.
		wap.getWebView().addJavascriptInterface(jsCatch, "tkr");
		wap.setUserAgent("com.torsaza.framework");

		// This must run after wap is created, because it places wap inside the gesture frame.
		initWebViewController();
		wap.setOpenMode(2, new WapView.UrlLoadingCallback() {

			@Override
			public void shouldOverrideUrlLoading(WebView view, String url) {
				// Every intercepted navigation is sent through openWAP without js or tips.
				wap.openWAP(url, null, null);
			}

			@Override
			public void onPageStarted(WebView view, String url) {
				// The icon is toggled only in share mode, and only after setRightPanel has created
				// it. It shows on URLs containing Home/Detail and is hidden elsewhere.
				if (oneShareSiteTitle == null || mShareTv == null) {
					return;
				}
				if (url.contains("Home/Detail")) {
					mShareTv.setVisibility(View.VISIBLE);
				} else {
					mShareTv.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {

			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {

			}

		});
		if (this.website != null) {
			// Sets the same URL, js and tips as home, then opens it.
			wap.setHome(this.website, js, tips);
			wap.openWAP(this.website, js, tips);

			if (oneShareSiteTitle != null) {
				if (!oneShareSiteTitle.equals("homeSite")) {
					setRightPanel(false);
				} else {
					setRightPanel(true);
				}
			} else {
				if (website.contains("Share/ScoreAddInfo")) {
					setSwitchBar();
				} else {
					setRightPanelFeedback();
				}
			}
		}
	}

	private void setRightPanelFeedback() {
		mFeedbackTv = new TextView(this);
		mFeedbackTv.setTextColor(getResources().getColor(R.color.theme_color_1));
		mFeedbackTv.setBackgroundResource(R.drawable.rightpanel_text_selector);
		mFeedbackTv.setTextSize(15);
		mFeedbackTv.setText(getString(R.string.rightpanel_feedback));
		
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		// Both values are 10dp converted to pixels; at density 2.0 that is 20 px. The second
		// setPadding replaces the first, so each side ends up with 20 px.
		int paddingT = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
		int paddingLR = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
		mFeedbackTv.setPadding(paddingT, paddingT, paddingT, paddingT);
		mFeedbackTv.setPadding(paddingLR, paddingT, paddingT, paddingT);
		mFeedbackTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(WebBookListActivity.this,FeedbackActivity.class));
			}
		});
		// With false, setRightLayout places mFeedbackTv in the caption panel.
		setRightLayout(false);
	}

	private void setRightPanel(boolean isOneShareHome) {
		// mShareTv exists only from here on; before this, onPageStarted finds it null and returns.
		mShareTv = new ImageView(this);
		mShareTv.setImageResource(R.drawable.oneshare_share_store_selector);
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int padding = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, displayMetrics));
		mShareTv.setPadding(0, 0, padding, 0);
		if (!isOneShareHome) {
			mShareTv.setVisibility(View.GONE);
		}
		mShareTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					oneShareSiteTitle = (String) getTitle();
					// While the title holds the marker text, the first two taps only show a
					// timeout toast. For example, shareNum goes 0→1 and then 1→2, each time
					// showing the toast and returning. On the third tap 2>1 holds, so the counter
					// resets to 0 and the share goes ahead with the default title.
					if (oneShareSiteTitle.contains("获取中")) {
						if (shareNum > 1) {
							shareNum = 0;
							oneShareSiteTitle = getResources().getString(R.string.share_site_title);
						} else {
							shareNum++;
							ToastHelper.show(WebBookListActivity.this, getResources().getString(
									R.string.share_toast_timeout));
							return;
						}
					}

					String webUrl = wap.getWebView().getUrl();
					if (!StringUtil.isEmpty(webUrl)) {
						// A URL without "?" gets "?utype=1&appid=4&uid=…" appended, and one that
						// already has "?" gets "&…" instead. This overwrites the website field,
						// which onSaveInstanceState and reloadUserSign read later.
						website = webUrl + (webUrl.contains("?") ? "&" : "?") + "utype=1&appid=4&uid=" + ApplicationInfo.nbsApi.getUserID();
					}
				} catch (Exception e) {
					// On any exception the default title is used, and the share still runs with
					// whatever website holds.
					oneShareSiteTitle = getResources().getString(R.string.share_site_title);
				}
				OneShare.getInstance().getShareUtil(WebBookListActivity.this, null, null, true,
						website, oneShareSiteTitle);
				UmengEventService.OneShareFromUserCenter();
			}
		});
		setRightLayout(true);
	}

	private void setRightLayout(boolean isOneShareHome) {
		// Each call builds a new horizontal layout holding a single view, the share icon or the
		// feedback text, centered at the right of the caption panel.
		params = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.RIGHT | Gravity.CENTER;
		layout = new LinearLayout(this);
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.removeAllViews();
		if (isOneShareHome) {
			layout.addView(mShareTv);
		} else {
			layout.addView(mFeedbackTv);
		}
		setCaptionPanelView(layout, params);
	}

	private void setSwitchBar() {
		switchLayout = (RelativeLayout) findViewById(R.id.switch_layout);
		switchView = (SwitchView) findViewById(R.id.switch_view);
		switchLayout.setVisibility(View.VISIBLE);
		// Turning the switch on loads the score-add URL and turning it off loads the score-reduce
		// URL, both in the same web view.
		switchView.setOnSwitchClick(new SwitchView.SwitchClick() {
			@Override
			public void onClick(boolean isOn) {
				String urlStr = "";
				if (isOn) {
					urlStr = ApplicationInfo.nbsApi.getScoreAddInfoUrl(WebBookListActivity.this);
				} else {
					urlStr = ApplicationInfo.nbsApi.getScoreReduceInfoUrl(WebBookListActivity.this);
				}
				wap.getWebView().loadUrl(urlStr);
			}
		});

	}

	private void initWebViewController() {
		BackGestureFrameLayout frameLayout = new BackGestureFrameLayout(this);
		// In share mode swipe-back is disabled, so back handling is left to onBackward.
		if (oneShareSiteTitle == null) {
			frameLayout.setBackGeastureListener(new BackGestureListener() {

				@Override
				public void OnBack() {
					finish();
				}
			});
		} else {
			frameLayout.setBackGeastureListener(null);
		}
		// A view can have only one parent, and adding it while still attached throws
		// IllegalStateException.
		if (wap.getParent() != null)
			((ViewGroup) wap.getParent()).removeView(wap);
		frameLayout.addView(wap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		setContentView(frameLayout);
	}

	@Override
	public void intialActionBar() {
		final ActionBarPopMenuImage menu = getActionImageBar(0, R.drawable.icon_menu);
		// The which index of a clicked row selects from this array, so the row order must match
		// the string ids that onMenuCmd handles.
		final int[] items = { R.string.menu_fast_recharge, R.string.common_web_user_center,
				R.string.download_manager, R.string.common_web_tel };
		menu.setDropdownListScaleWidth(3.0f);
		menu.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onMenuCmd(items[which]);
			}
		});
		menu.setHeaderViewItems(new int[] { R.drawable.ctrl_menudialog_btn_back_selector,
				R.drawable.ctrl_menudialog_btn_forward_selector,
				R.drawable.ctrl_menudialog_header_btn_refresh }, new PopMenuCallback() {
			@Override
			public void onHeaderItemClick(DialogInterface dialog, View view, int position) {
				dialog.dismiss();
				// Header positions 0, 1 and 2 map to backward, forward and refresh.
				switch (position) {
				case 0:
					onMenuCmd(R.string.common_web_backward);
					break;
				case 1:
					onMenuCmd(R.string.common_web_forward);
					break;
				case 2:
					onMenuCmd(R.string.common_web_refresh);
					break;
				}
			}
		});
	}

	@Override
	public void onClick(final View v) {
		// Clicks are ignored unless isControllerShown is true; otherwise the view id goes to
		// onMenuCmd after 300 ms.
		if (!isControllerShown) {
			return;
		}
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				onMenuCmd(v.getId());
			}
		}, 300);
	}

	/**
	 * Dispatches on string resource ids. It passes wap.onCmd 1 for backward, 2 for forward and 3
	 * for home, and uses plain reload for refresh.
	 */
	private void onMenuCmd(int strID) {
		switch (strID) {
		case R.string.common_back:
			this.finish();
			break;
		case R.string.common_web_backward:
			wap.onCmd(1);
			break;
		case R.string.common_web_home:
			wap.onCmd(3);
			break;
		case R.string.common_web_tel:
			Dialog dlg = UIFactory.createCustomServiceDlg(this);
			if (dlg != null) {
				dlg.show();
			}
			break;
		case R.string.common_web_forward:
			wap.onCmd(2);
			break;
		case R.string.download_manager:
			startActivity(new Intent(this, DownloadActivity.class));
			break;
		case R.string.common_web_refresh:
			wap.getWebView().reload();
			break;
		case R.string.menu_fast_recharge:
			OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getPayWay(this), null, null,
					R.string.recent_page_book_store);
			break;
		case R.string.common_web_user_center:
			OnlineBookStoreActivity.open(this, ApplicationInfo.nbsApi.getUserUrl(this), null, null,
					R.string.recent_page_book_store);

			break;
		}
	}

	protected void onBackward() {
		// A page showing the switch bar always closes on back.
		if (switchLayout != null) {
			close();
			return;
		}
		// If getUrl returns null, the exception is swallowed and control falls through to the
		// history check.
		try {
			// 分享模式下不在详情页时直接关闭
			if(oneShareSiteTitle != null){
				if(!wap.getWebView().getUrl().contains("Home/Detail") ){
					close();
					return;
				}
			}
			// Task pages close instead of going back in history.
			if(wap.getWebView().getUrl().contains("User/Task") ){
				close();
				return;
			}
		} catch (Exception e) {
		}
		if (wap.getWebView().canGoBack()) {
			wap.onCmd(1);
            // After stepping back, the sign page may be reloaded if SignManager asks for it.
            reloadUserSign();
		} else
			close();
	}



	protected void onDestroy() {
		// Clearing the static field means the next instance starts outside share mode unless a
		// caller sets it again.
		oneShareSiteTitle = null;
		if (wap != null) {
			wap.destroy();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Hardware back is taken over only in share mode; otherwise the base class handles it.
		if (keyCode == KeyEvent.KEYCODE_BACK && oneShareSiteTitle != null) {
			onBackward();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private JSCatch jsCatch;

	@Override
	public void onResume() {
		super.onResume();
        reloadUserSign();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
                        // Every result is also passed to the tauth SDK's onActivityResultData,
                        // with a listener that ignores all outcomes.
                        Tencent.onActivityResultData(requestCode, resultCode, data, new IUiListener() {
                            @Override
							public void onError(UiError arg0) {}
                            @Override
							public void onComplete(Object arg0) {}
                            @Override
							public void onCancel() {}
						});
	}

    /**
     * Reloads website only when it contains /User/Task and SignManager's flag is set. The flag is
     * cleared even if wap is null, so each time the flag is set causes at most one reload. It runs
     * on every resume and after each back step.
     */
    private void reloadUserSign() {
        if (!StringUtil.isEmpty(this.website)) {
            if (this.website.contains("/User/Task") && SignManager.getInstance().isNeedReloadSignPage) {
                if (wap != null) {
                    wap.getWebView().loadUrl(this.website);
                }
                SignManager.getInstance().isNeedReloadSignPage = false;
            }
        }
    }

}
