/*
 * Hosts one of three user account pages (login, register, change password) inside a single
 * activity, chosen by an integer page id carried in the launch intent. getPageIntent builds that
 * intent, and initViews reads the id back and hands the chosen page to the shared PageManager
 * singleton, which then holds the page stack. The back key and closeActivity both ask PageManager
 * to go back first and finish only when it has no earlier page. finish clears PageManager's pages
 * before the activity ends, and activity results are forwarded to whichever page is current.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.torsaza.framework.hd.os.android.ui.page.PageManager;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.hd.os.android.ui.page.userpage.ChangePasswordPage;
import com.torsaza.framework.hd.os.android.ui.page.userpage.RegesterPage;
import com.torsaza.framework.hd.os.android.ui.page.userpage.UserLoginPage;

/**
 * 用户统一管理Activity
 */
public class UserOSActivity extends BaseActivity {
	/**
	 * Value reported by getResultCode; only setPageId changes it, so it stays 0 otherwise and is
	 * separate from the id read from the intent.
	 */
	private int pageId = 0;

	/**
	 * Returns null when pageId is outside 0..2 or context is null, so callers must check before
	 * starting it; for example pageId 3 gives null, while pageId 1 gives an intent whose extras
	 * hold pageid=1.
	 */
	public static final Intent getPageIntent(Context context, int pageId) {
		Intent intent = null;
		if (pageId >= 0 && pageId <= 2
				&& context != null) {
			intent = new Intent(context, UserOSActivity.class);
			Bundle bundle = new Bundle();
			bundle.putInt("pageid", pageId);
			intent.putExtras(bundle);
		}
		return intent;
	}

	private int getPageId() {
		int pageId = 0;
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// Falls back to 0, the login page, when the intent has no extras or no "pageid" key.
		if (bundle != null && bundle.containsKey("pageid")) {
			pageId = bundle.getInt("pageid");
		}
		return pageId;
	}
	public void setPageId(int id){
		this.pageId = id;
	}
	@Override
	public void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);

		onPostInit();
		onPreInit();
		// The manager is bound to this activity before the switch, so whichever page is shown
		// below goes through a manager attached here.
		PageManager.getInstance().attach(this);
		switch (getPageId()) {
		case 0:
			// 用户系统登陆页面
			UserLoginPage loginPage = new UserLoginPage(this, (XBasePage) null);
			PageManager.getInstance().showPage(loginPage);
			break;
		case 1:
			// 用户系统注册页面
			RegesterPage registerPage = new RegesterPage(this, (XBasePage) null);
			PageManager.getInstance().showPage(registerPage);
			break;
		case 2:
			// 用户系统改密码页面
			ChangePasswordPage pwdPage = new ChangePasswordPage(this, (XBasePage) null);
			PageManager.getInstance().showPage(pwdPage);
			break;
		// getPageIntent never produces an id outside 0..2, but an intent built elsewhere with
		// another id leaves no page shown.
		default:
			break;
		}

		
	}

	@Override
	protected int getResultCode(Bundle savedInstanceState) {
		//返回的pageid就是 result code
		return pageId;
	}

	@Override
	public void finish() {
		// Both closeActivity and an unconsumed back key end up here, so the singleton's pages are
		// cleared whenever this activity finishes through finish().
		PageManager.getInstance().clear();
		super.finish();
	};

	@Override
	protected void closeActivity() {
		if (!PageManager.getInstance().goBack()) {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results reach a page only when one is current; otherwise only the base class sees them.
		if (PageManager.getInstance().currentPage != null){
			PageManager.getInstance().currentPage.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// True means PageManager moved to an earlier page and the key is consumed; false means
			// there was none, so the activity finishes and false is returned.
			ret = PageManager.getInstance().goBack();
			if (!ret){
				finish();
			}
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
}
