/*
 * Builds the login screen, whose account field offers user names loaded from StorageService as a
 * dropdown. The login button checks the lengths of the typed name and password and hands them,
 * with a LoginCallback, to UserLogingRegisterManager. The register button opens a RegesterPage on
 * top of this one through PageManager, and the forget link sends the typed name to
 * nbsApi.forgetPassword. setDefaultValue lets callers fill both fields after construction.
 */
package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.hd.os.android.ui.page.PageManager;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuEdittext;

/**
 * 用户登录界面
 */
public class UserLoginPage extends XBasePage implements View.OnClickListener {
	Context context;

	public UserLoginPage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public UserLoginPage(final Context context, final XBasePage refPage) {
		super(context, refPage);
		this.context = context;
		initView();
	}

	/**
	 * Set by field initializers, which run after super returns and before initView in the
	 * constructor body; setDefaultValue overwrites them.
	 */
	private String defaultAccount = "";
	private String defaultPassword = "";

	private void setupAccountDropdown() {
		// The layout's account field must be an ActionBarPopMenuEdittext or this cast throws;
		// onClick reads the same view as a plain EditText.
		final ActionBarPopMenuEdittext input = (ActionBarPopMenuEdittext) findViewById(2131493651);
		input.setDropdownListVOffset(0);
		input.setDropdownListGravity(2);
		input.setDropdownListScaleWidth(1f);
		final String[] accounts = StorageService.instance().loadUserNames();
		// When loadUserNames returns null, no dropdown items are set; otherwise the same array is
		// given both to the field and to LoginAccountSelectListener.
		if (accounts != null) {
			input.setItems(accounts, new LoginAccountSelectListener(this, input, accounts));
		}
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	}

	public void initView() {
		final View view = LayoutInflater.from(context).inflate(2130903235, null);

		final CheckBox cb_show_input_password = (CheckBox) view.findViewById(2131493471);
		// Unlike the register and change-password pages, this page leaves the box's starting state
		// to the layout.
		cb_show_input_password.setOnCheckedChangeListener(new LoginShowListener(this));
		((TextView) view.findViewById(2131493655)).setOnClickListener(this);
		((TextView) view.findViewById(2131493654)).setOnClickListener(this);
		((TextView) view.findViewById(2131493472)).setOnClickListener(this);

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(view);

		// Runs after addView because setupAccountDropdown finds the field through the page's own
		// findViewById.
		setupAccountDropdown();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// 注册
		case 2131493654:
			// The new page receives this page as its refPage.
			final RegesterPage registerPage = new RegesterPage(context, this);
			PageManager.getInstance().showPage(registerPage);
			break;
		// 登录
		case 2131493655:
			final String accountName = ((EditText) findViewById(2131493651)).getText().toString();
			// As on the register page, names shorter than 3 characters stop with a toast, but no
			// upper limit is checked here.
			if (accountName == null || accountName.length() < 3) {
				ToastHelper.show(context, 2131296491);
				return;
			}

			final String password = ((EditText) findViewById(2131493653)).getText().toString();
			if (password == null || password.length() < 6) {
				ToastHelper.show(context, 2131296493);
				return;
			}

			// A new callback is made for each attempt; the cast below requires the page's context
			// to be an Activity, or a ClassCastException is thrown.
			final LoginCallback callback = new LoginCallback(this);

			// 登录（游客升级或切换账号）由 UserLogingRegisterManager 完成，含等待框、注销中账号的恢复与登录后刷新
			new UserLogingRegisterManager((Activity) context).doManualLogin(accountName, password, callback);

			break;
		// 忘记密码
		case 2131493472:
			final String accountNameInput = ((EditText) findViewById(2131493651)).getText().toString();
			// Uses the same 3-character minimum and toast as the login branch, but no password is
			// needed.
			if (accountNameInput == null || accountNameInput.length() < 3) {
				ToastHelper.show(context, 2131296491);
				return;
			}
			else {
				final WaitDialog forgotDialog = new WaitDialog(context, true);
				forgotDialog.setMessage(2131296506);
				final LoginForgetCallback forgotCallback = new LoginForgetCallback(this);

				// The name sent is whatever was typed in the account field, not the stored user
				// name used by the change-password page.
				ApplicationInfo.nbsApi.forgetPassword(context, accountNameInput, forgotCallback, forgotDialog);
			}

			break;
		}
	}

	public void setDefaultValue(String defaultAccount, String defaultPassword) {
		this.defaultAccount = defaultAccount;
		this.defaultPassword = defaultPassword;
		// A null argument leaves the field's current text as it is, while an empty string clears
		// it.
		if (this.defaultAccount != null) {
			((EditText) findViewById(2131493651)).setText(this.defaultAccount);
		}
		if (this.defaultPassword != null) {
			((EditText) findViewById(2131493653)).setText(this.defaultPassword);
		}
	}
}
