package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 绑定手机（extra "userInfo" 为当前用户资料）：取短信验证码（system op=sendsms），
 * 再以手机号、验证码和账号密码绑定（system op=bindmob）；成功后更新用户资料并以 RESULT_OK 返回。
 */
public class UserBindPhoneActivity extends Activity implements View.OnClickListener {
    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button codeButton;
    private Button bindButton;
    private NBSUserInfo userInfo;
    private UserLogingRegisterManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userInfo = (NBSUserInfo) getIntent().getSerializableExtra("userInfo");
        manager = new UserLogingRegisterManager(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mobileInput = UserGuideLoginActivity.addInput(layout, "手机号", InputType.TYPE_CLASS_PHONE);
        codeButton = UserGuideLoginActivity.addButton(layout, "获取验证码", this);
        codeInput = UserGuideLoginActivity.addInput(layout, "短信验证码", InputType.TYPE_CLASS_NUMBER);
        passwordInput = UserGuideLoginActivity.addInput(layout, "账号密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        bindButton = UserGuideLoginActivity.addButton(layout, "绑定", this);
        setContentView(layout);
        setTitle("绑定手机");
    }

    @Override
    public void onClick(View v) {
        final String mobile = mobileInput.getText().toString().trim();
        if (!AndroidUtil.isPhone(mobile)) {
            ToastHelper.show(this, "请输入正确的手机号");
            return;
        }
        if (v == codeButton) {
            manager.doGetSmsCode(mobile, "86", mobile, new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    ToastHelper.show(UserBindPhoneActivity.this, "验证码已发送");
                }
            });
        } else if (v == bindButton) {
            String code = codeInput.getText().toString().trim();
            String password = passwordInput.getText().toString();
            if (StringUtil.isEmpty(code)) {
                ToastHelper.show(this, "请输入验证码");
                return;
            }
            if (StringUtil.isEmpty(password)) {
                ToastHelper.show(this, "请输入账号密码");
                return;
            }
            manager.doBindMobile(mobile, code, password, new NBSApiCallback() {
                @Override
                public void onFinished(Object result) {
                    if (userInfo != null) {
                        userInfo.mobile = mobile;
                        userInfo.bindmod = 1;
                        AppManager.getInstance().setUserInfo(userInfo);
                    }
                    ToastHelper.show(UserBindPhoneActivity.this, "绑定成功");
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailed(NBSError error) {
                    showErr(UserBindPhoneActivity.this, error);
                }
            });
        }
    }
}
