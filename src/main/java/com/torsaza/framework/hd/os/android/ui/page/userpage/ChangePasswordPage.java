/*
 * Builds a change-password screen for the signed-in user and, on confirm, checks the typed
 * passwords before handing them to the shared nbsApi. initView inflates the layout, greets the
 * stored user name, shows the new password as plain text and hides the confirmation row. onClick
 * then reads the fields back through the page's own findViewById. When a user name is stored, the
 * change goes straight to changePassword; otherwise changePasswordWithOld first asks for the
 * default user name and passes the passwords on through its callback. The forget-password link
 * sends the stored user name, not typed text, to forgetPassword.
 */
package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.InputType;
import android.text.method.SingleLineTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 更改密码界面
 */
public class ChangePasswordPage extends XBasePage implements View.OnClickListener {
	/**
	 * Kept from the constructor and used for inflating, waiting dialogs and toasts.
	 */
	Context context;

	public ChangePasswordPage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ChangePasswordPage(final Context context, final XBasePage refPage) {
		super(context, refPage);
		this.context = context;
		initView();
	}

	/**
	 * Each call builds a new callback bound to this page and a new WaitDialog, and passes both to
	 * nbsApi; the dialog is not shown here.
	 */
	final void changePassword(String currentPwd, final String newPwd) {
		final ChangePasswordCallback callback = new ChangePasswordCallback(ChangePasswordPage.this);
		final WaitDialog loading = new WaitDialog(context, true);
		ApplicationInfo.nbsApi.changePassword(context, currentPwd, newPwd, callback, loading);
	};

	/**
	 * Used when no user name is stored: getDefUserName is called first, and the passwords travel
	 * in ChangePasswordAccountCallback, which receives that lookup's result.
	 */
	private void changePasswordWithOld(String currentPwd, final String newPwd) {
		final ChangePasswordAccountCallback callback = new ChangePasswordAccountCallback(this, currentPwd, newPwd);
		final WaitDialog loading = new WaitDialog(context, true);
		ApplicationInfo.nbsApi.getDefUserName(context, callback, loading);
	};

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	}

	public void initView() {
		// Inflated with no parent, so the root's own layout attributes are dropped; full-size
		// LayoutParams are therefore set on it before addView.
		final View view = LayoutInflater.from(context).inflate(2130903197, null);

		final TextView tv_account_hello = (TextView) view.findViewById(2131493462);
		// Html.fromHtml parses the user name as markup, so a name containing tags or entities is
		// rendered rather than shown literally.
		tv_account_hello.setText(Html.fromHtml(ApplicationInfo.nbsApi.getUserName() + ",您好！"));

		final TextView tv_spec = (TextView) view.findViewById(2131493463);
		tv_spec.setText(Html.fromHtml("新密码由<U>不小于6位的数字或字母</U>组成，如果您使用的是悦读星默认分配的账号，账号原始密码为<U>账号名称的最后6位数字</U>。"));

		final CheckBox cb_show_input_password = (CheckBox) view.findViewById(2131493471);
		cb_show_input_password.setOnCheckedChangeListener(new ChangePasswordShowListener(this));
		// Checked after the listener is attached, so ChangePasswordShowListener sees the change if
		// the box starts unchecked; onClick also uses this state to decide whether the
		// confirmation checks run.
		cb_show_input_password.setChecked(true);

		final EditText et_new_password = (EditText) view.findViewById(2131493467);
		// Replaces the password dot masking with plain single-line text, and TYPE_CLASS_TEXT
		// without a password variation keeps the field from being treated as a password input.
		et_new_password.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		et_new_password.setInputType(InputType.TYPE_CLASS_TEXT);

		final EditText et_new_password_confirm = (EditText) view.findViewById(2131493470);

		final View llt_confirm = view.findViewById(2131493468);

		// Hidden from the start; while the box stays checked, onClick never reads the confirmation
		// field.
		llt_confirm.setVisibility(View.GONE);
		et_new_password_confirm.setVisibility(View.GONE);
		final TextView btn_ok = (TextView) view.findViewById(2131493473);
		btn_ok.setOnClickListener(this);

		final TextView tv_forget = (TextView) view.findViewById(2131493472);
		tv_forget.setText(Html.fromHtml("<u>忘记密码？</u>"));
		tv_forget.setOnClickListener(this);

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(view);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		// 确定
		case 2131493473:
			// Looked up through the page's findViewById, which finds the inflated children only
			// because initView has already added them.
			final String currentPwd = ((EditText) findViewById(2131493465)).getText().toString();
			// getText().toString() gives an empty string for an empty field, so an empty field or
			// one of five characters stops here with a toast, and exactly six characters passes.
			if (currentPwd == null || currentPwd.length() < 6) {
				ToastHelper.show(context, 2131296500);
				return;
			}

			final String newPwd = ((EditText) findViewById(2131493467)).getText().toString();
			if (newPwd == null || newPwd.length() < 6) {
				ToastHelper.show(context, 2131296501);
				return;
			}

			final boolean show_password = ((CheckBox) findViewById(2131493471)).isChecked();
			// Both the match check and the same-as-current check run only when the box is
			// unchecked; while it is checked, the new password is sent without either.
			if (!show_password) {
				final String confirm_password = ((EditText) findViewById(2131493470)).getText().toString();
				if (!newPwd.equals(confirm_password)) {
					// 两次密码不一致
					ToastHelper.show(context, 2131296502);
					return;
				}
				// 新密码与当前密码相同
				if (newPwd.equals(currentPwd)) {
					ToastHelper.show(context, 2131296505);
					return;
				}
			}

			// A stored user name selects the direct change; an empty one routes through the
			// default-name lookup instead.
			if (!StringUtil.isEmpty(ApplicationInfo.nbsApi.getUserName())) {
				changePassword(currentPwd, newPwd);
			}
			else {
				changePasswordWithOld(currentPwd, newPwd);
			}
			break;
		// 忘记密码
		case 2131493472:
			final String accountName = ApplicationInfo.nbsApi.getUserName();
			// Without a stored user name there is no account to send, so a toast is shown and no
			// request starts.
			if (StringUtil.isEmpty(accountName)) {
				ToastHelper.show(context, 2131296508);
				return;
			}
			else {
				final WaitDialog dlg = new WaitDialog(context, true);
				dlg.setMessage(2131296506);
				final ChangePasswordForgetCallback callback = new ChangePasswordForgetCallback(this);

				ApplicationInfo.nbsApi.forgetPassword(context, accountName, callback, dlg);
			}
			break;
		default:
			break;
		}
	}
}
