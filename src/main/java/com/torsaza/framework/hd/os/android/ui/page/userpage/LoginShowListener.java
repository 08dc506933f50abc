package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * "Show password" check box of UserLoginPage: checked shows the password as text.
 */
class LoginShowListener implements CompoundButton.OnCheckedChangeListener {
    private final UserLoginPage page;

    LoginShowListener(UserLoginPage page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText password = (EditText) page.findViewById(2131493653);
        if (password == null) {
            return;
        }
        password.setTransformationMethod(isChecked ? SingleLineTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
    }
}
