package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.ui.activity.UserOSActivity;
import com.torsaza.framework.os.android.model.domain.ThirdPartyLoginInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.AndroidUtil;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * 登录引导页（退出登录后打开）：手机号 + 短信验证码注册并登录（system op=sendsms、regmob），
 * QQ / 微信 / 微博授权登录，或转到账号密码登录页（UserOSActivity 登录页）。
 */
public class UserGuideLoginActivity extends Activity implements View.OnClickListener {
    private EditText mobileInput;
    private EditText codeInput;
    private EditText passwordInput;
    private Button codeButton;
    private Button registerButton;
    private Button accountLoginButton;
    private Button qqButton;
    private Button wechatButton;
    private Button sinaButton;
    private UserLogingRegisterManager manager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager = new UserLogingRegisterManager(this);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        mobileInput = addInput(layout, "手机号", InputType.TYPE_CLASS_PHONE);
        codeButton = addButton(layout, "获取验证码");
        codeInput = addInput(layout, "短信验证码", InputType.TYPE_CLASS_NUMBER);
        passwordInput = addInput(layout, "设置密码（至少6位）", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        registerButton = addButton(layout, "注册并登录");
        accountLoginButton = addButton(layout, "账号密码登录");
        TextView other = new TextView(this);
        other.setText("其他方式登录");
        layout.addView(other);
        qqButton = addButton(layout, "QQ");
        wechatButton = addButton(layout, "微信");
        sinaButton = addButton(layout, "微博");
        setContentView(layout);
        setTitle("登录");
        EventBus.getDefault().register(this);
        // 登录成功后 afterLogin 关闭 Home2Activity 之上的界面，本页也在其中
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivityStack.getInstance().removeActivity(this);
    }

    // 在 layout 中加一个输入框（绑定手机页也用）
    static EditText addInput(LinearLayout layout, String hint, int inputType) {
        EditText edit = new EditText(layout.getContext());
        edit.setSingleLine(true);
        edit.setHint(hint);
        edit.setInputType(inputType);
        layout.addView(edit);
        return edit;
    }

    private Button addButton(LinearLayout layout, String text) {
        return addButton(layout, text, this);
    }

    // 在 layout 中加一个按钮，点击交给 listener（绑定手机页也用）
    static Button addButton(LinearLayout layout, String text, View.OnClickListener listener) {
        Button button = new Button(layout.getContext());
        button.setText(text);
        button.setOnClickListener(listener);
        layout.addView(button);
        return button;
    }

    @Override
    public void onClick(View v) {
        if (v == accountLoginButton) {
            startActivity(UserOSActivity.getPageIntent(this, 0));
        } else if (v == qqButton) {
            manager.doThirdPartyAuthority(UserLogingRegisterManager.REGISTER_WITH_QQ);
        } else if (v == wechatButton) {
            manager.doThirdPartyAuthority(UserLogingRegisterManager.REGISTER_WITH_WECHAT);
        } else if (v == sinaButton) {
            manager.doThirdPartyAuthority(UserLogingRegisterManager.REGISTER_WITH_SINA);
        } else {
            String mobile = mobileInput.getText().toString().trim();
            if (!AndroidUtil.isPhone(mobile)) {
                ToastHelper.show(this, "请输入正确的手机号");
                return;
            }
            if (v == codeButton) {
                manager.doGetSmsCode(mobile, "86", mobile, new NBSApiCallback() {
                    @Override
                    public void onFinished(Object result) {
                        ToastHelper.show(UserGuideLoginActivity.this, "验证码已发送");
                    }
                });
            } else if (v == registerButton) {
                String code = codeInput.getText().toString().trim();
                String password = passwordInput.getText().toString();
                if (code.length() == 0) {
                    ToastHelper.show(this, "请输入验证码");
                    return;
                }
                if (password.length() < 6) {
                    ToastHelper.show(this, "密码至少6位");
                    return;
                }
                manager.doRegister(mobile, password, code, UserLogingRegisterManager.WHERE_REGISTER_PAGE);
            }
        }
    }

    /** 第三方授权的结果（UserLogingRegisterManager 发出）：1 完成则以该身份登录，2 失败，3 取消 */
    @Subscriber(mode = ThreadMode.MAIN, tag = "afterAuthorize")
    public void afterAuthorize(BaseEventNew event) {
        if (event.tagInt == 1) {
            ThirdPartyLoginInfo info = (ThirdPartyLoginInfo) event.tagObject;
            // 本页是首次登录引导页（统计记为 WHERE_FIND_PASSWORD）
            info.where = UserLogingRegisterManager.WHERE_FIND_PASSWORD;
            manager.doThirdpartyLogin(info);
        } else if (event.tagInt == 2) {
            ToastHelper.show(this, "授权失败，请换一种方式登录");
        } else {
            ToastHelper.show(this, "已取消授权");
        }
    }
}
