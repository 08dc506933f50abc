package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

/**
 * "Show password" check box of ChangePasswordPage: checked shows the new password as text and
 * hides the confirmation row; unchecked hides the password and shows the confirmation row.
 */
class ChangePasswordShowListener implements CompoundButton.OnCheckedChangeListener {
    private final ChangePasswordPage page;

    ChangePasswordShowListener(ChangePasswordPage page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        EditText newPassword = (EditText) page.findViewById(2131493467);
        View confirmRow = page.findViewById(2131493468);
        EditText confirm = (EditText) page.findViewById(2131493470);
        if (newPassword == null || confirmRow == null || confirm == null) {
            return;
        }
        int confirmVisibility = isChecked ? View.GONE : View.VISIBLE;
        newPassword.setTransformationMethod(isChecked ? SingleLineTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        confirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        confirmRow.setVisibility(confirmVisibility);
        confirm.setVisibility(confirmVisibility);
    }
}
