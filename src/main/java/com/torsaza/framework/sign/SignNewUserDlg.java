package com.torsaza.framework.sign;

import android.app.AlertDialog;
import android.content.Context;

import com.torsaza.framework.hd.R;

/**
 * Welcome dialog for a new user after the first login (the new-user gift notice).
 */
public class SignNewUserDlg extends AlertDialog {

    public SignNewUserDlg(Context context) {
        super(context);
    }

    @Override
    public void show() {
        setTitle(R.string.new_user_title);
        setMessage(getContext().getString(R.string.new_user_message));
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.btn_ok), (OnClickListener) null);
        super.show();
    }
}
