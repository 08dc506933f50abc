package com.torsaza.framework.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 修改昵称（extra "requestCode" 1000）或绑定邮箱（2000）：保存到书城（user op=updateuserinfo），
 * 成功后更新 AppManager 中的用户资料并以 RESULT_OK 返回。
 */
public class UserInfoModifyActivity extends Activity implements View.OnClickListener {
    public static final int MODIFY_NICKNAME = 1000;
    public static final int MODIFY_EMAIL = 2000;

    private int mode;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mode = getIntent().getIntExtra("requestCode", MODIFY_NICKNAME);
        NBSUserInfo info = AppManager.getInstance().getUserInfo();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText(mode == MODIFY_EMAIL ? "绑定邮箱" : "修改昵称");
        layout.addView(title);
        input = new EditText(this);
        input.setSingleLine(true);
        if (mode == MODIFY_EMAIL) {
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            input.setHint("请输入邮箱");
            if (info != null && info.email != null) {
                input.setText(info.email);
            }
        } else {
            input.setHint("请输入昵称");
            if (info != null && info.nickName != null) {
                input.setText(info.nickName);
            }
        }
        layout.addView(input);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(this);
        layout.addView(save);
        setContentView(layout);
        setTitle(title.getText());
    }

    @Override
    public void onClick(View v) {
        final String text = input.getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            ToastHelper.show(this, mode == MODIFY_EMAIL ? "请输入邮箱" : "请输入昵称");
            return;
        }
        if (mode == MODIFY_EMAIL && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            ToastHelper.show(this, "邮箱格式不正确");
            return;
        }
        NBSUserInfo change = new NBSUserInfo();
        if (mode == MODIFY_EMAIL) {
            change.email = text;
        } else {
            change.nickName = text;
        }
        ApplicationInfo.nbsApi.updateUserInfo(this, change, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                NBSUserInfo info = AppManager.getInstance().getUserInfo();
                if (info != null) {
                    if (mode == MODIFY_EMAIL) {
                        info.email = text;
                    } else {
                        info.nickName = text;
                    }
                }
                AppManager.getInstance().isUserInfoChange = true;
                ToastHelper.show(UserInfoModifyActivity.this, "保存成功");
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
