package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;

/**
 * "Show password" check box of RegesterPage: checked shows the password as text and needs no
 * confirmation; unchecked hides it and shows the confirmation field.
 */
class RegisterShowListener implements CompoundButton.OnCheckedChangeListener {
    private final RegesterPage page;

    RegisterShowListener(RegesterPage page) {
        this.page = page;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (page.passwordInput == null || page.confirmInput == null) {
            return;
        }
        if (isChecked) {
            page.passwordInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
            page.confirmInput.setVisibility(View.GONE);
        } else {
            page.passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            page.confirmInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
            page.confirmInput.setVisibility(View.VISIBLE);
        }
    }
}
