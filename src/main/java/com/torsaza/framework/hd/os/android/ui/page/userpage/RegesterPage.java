/*
 * Builds the registration screen, keeps its inputs as fields, and on the register button validates
 * them before sending a name and password to the shared nbsApi. One WaitDialog and two callbacks
 * are created once per page and reused by every request. Whether a registration goes to userReg or
 * changeUserReg depends on nbsApi.isAccountLogin. The guest button calls userLogout with the guest
 * callback instead.
 */
package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.content.Context;
import android.content.Intent;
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
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.hd.os.android.ui.page.XBasePage;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 注册界面
 */
public class RegesterPage extends XBasePage implements View.OnClickListener {
	/**
	 * Filled by initView from the inflated layout; onClick reads them directly, so initView must
	 * run first.
	 */
	EditText nameInput;
	EditText passwordInput;
	EditText confirmInput;
	EditText inviteInput;
	CheckBox showPasswordCheck;
	View inviteRow;
	Context context;

	private WaitDialog progressDialog;

	/**
	 * Created once with the page and passed to every registration request, whichever nbsApi method
	 * is chosen.
	 */
	private NBSApiCallback registerCallback = new RegisterCallback(this);

	private NBSApiCallback guestCallback = new RegisterGuestCallback(this);

	public RegesterPage(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	public RegesterPage(final Context context, final XBasePage refPage) {
		super(context, refPage);
		this.context = context;
		initView();
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

	}

	public void initView() {
		final View view = LayoutInflater.from(context).inflate(2130903236, null);

		nameInput = (EditText) view.findViewById(2131493651);
		passwordInput = (EditText) view.findViewById(2131493656);
		confirmInput = (EditText) view.findViewById(2131493658);
		inviteInput = (EditText) view.findViewById(2131493659);
		showPasswordCheck = (CheckBox) view.findViewById(2131493471);
		showPasswordCheck.setOnCheckedChangeListener(new RegisterShowListener(this));
		inviteRow = view.findViewById(2131493657);

		// Checked after its listener is attached, so RegisterShowListener sees the change if the
		// box starts unchecked; while the box is checked, onClick skips the confirmation
		// comparison.
		showPasswordCheck.setChecked(true);
		// The invitation row starts hidden, though onClick still reads its field.
		inviteRow.setVisibility(View.GONE);

		passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		confirmInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
		confirmInput.setInputType(InputType.TYPE_CLASS_TEXT);

		((TextView) view.findViewById(2131493654)).setOnClickListener(this);
		((TextView) view.findViewById(2131493660)).setOnClickListener(this);

		view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		addView(view);

		// One dialog serves the page's whole lifetime; each click reuses it and sets a new
		// message.
		progressDialog = new WaitDialog(context, true);
	}

	@Override
	public void onClick(final View v) {
		final int id = v.getId();

		// Dismissed at the start of every click, before any check, so a dialog left over from an
		// earlier request is closed even when validation then stops.
		progressDialog.dismiss();

		switch (id) {
		// 注册
		case 2131493654:
			final String name = nameInput.getText().toString();
			// Names of 3 to 16 characters pass: "ab" hits the first toast, a 17-character name
			// hits the second, and "abc" or a 16-character name goes on.
			if (name == null || name.length() < 3) {
				ToastHelper.show(context, 2131296491);
				return;
			}
			if (name.length() > 16) {
				ToastHelper.show(context, 2131296492);
				return;
			}

			final String password = passwordInput.getText().toString();
			if (password == null || password.length() < 6) {
				ToastHelper.show(context, 2131296493);
				return;
			}

			// The confirmation field is compared only when the show-password box is unchecked.
			if (!showPasswordCheck.isChecked()) {
				final String confirm_password = confirmInput.getText().toString();
				if (!password.equals(confirm_password)) {
					// 两次密码不一致
					ToastHelper.show(context, 2131296494);
					return;
				}
			}

			String invatation = inviteInput.getText().toString();
			if (invatation == null || !StringUtil.isValid(invatation)) {
				invatation = null;
			}

			// The message is set before the request because this same dialog object is handed to
			// nbsApi.
			progressDialog.setMessage(2131296495);

			// 书城接口不收邀请码，注册只发送账号与密码
			final NBSUserInfo request = new NBSUserInfo();
			request.name = name;
			request.password = password;

			// false from isAccountLogin sends the request to userReg and true sends it to
			// changeUserReg, both with the same callback and dialog.
			if (!ApplicationInfo.nbsApi.isAccountLogin()) {
				ApplicationInfo.nbsApi.userReg(getContext(), request, registerCallback, progressDialog);
			}
			else {
				ApplicationInfo.nbsApi.changeUserReg(getContext(), request, registerCallback, progressDialog);
			}

			break;

		// 游客登录
		case 2131493660:
			progressDialog.setMessage(2131296496);
			// No input is checked for the guest button; the outcome of userLogout is handled by
			// RegisterGuestCallback.
			ApplicationInfo.nbsApi.userLogout(getContext(), guestCallback, progressDialog);
			break;
		default:
			break;
		}
	}
}
