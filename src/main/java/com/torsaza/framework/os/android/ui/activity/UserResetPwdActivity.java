package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.torsaza.framework.os.android.ui.page.userpage.UserLogingRegisterManager;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.ActivityStack;

/**
 * 找回密码后设置新密码（extras "mob" 手机号、"code" 已验证的短信验证码）：以新密码提交
 * （system op=regmob，UserLogingRegisterManager.WHERE_RESET_PASSWORD），成功后登录。
 */
public class UserResetPwdActivity extends Activity implements View.OnClickListener {
    private EditText passwordInput;
    private EditText confirmInput;
    private String mobile;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mobile = getIntent().getStringExtra("mob");
        code = getIntent().getStringExtra("code");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        passwordInput = new EditText(this);
        confirmInput = new EditText(this);
        passwordInput.setHint("新密码（至少6位）");
        confirmInput.setHint("再次输入新密码");
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        confirmInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        layout.addView(passwordInput);
        layout.addView(confirmInput);
        Button submit = new Button(this);
        submit.setText("确定");
        submit.setOnClickListener(this);
        layout.addView(submit);
        setContentView(layout);
        setTitle("重置密码");
        // 登录成功后 afterLogin 关闭 Home2Activity 之上的界面，本页也在其中
        ActivityStack.getInstance().pushActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        String password = passwordInput.getText().toString();
        if (password.length() < 6) {
            ToastHelper.show(this, "密码至少6位");
            return;
        }
        if (!password.equals(confirmInput.getText().toString())) {
            ToastHelper.show(this, "两次输入的密码不一致");
            return;
        }
        new UserLogingRegisterManager(this).doRegister(mobile, password, code,
                UserLogingRegisterManager.WHERE_RESET_PASSWORD);
    }
}
