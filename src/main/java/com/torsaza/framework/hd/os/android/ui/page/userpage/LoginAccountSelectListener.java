package com.torsaza.framework.hd.os.android.ui.page.userpage;

import android.content.DialogInterface;

import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.ActionBarPopMenuEdittext;

/**
 * Saved-account dropdown of UserLoginPage: the chosen account name goes into the name field.
 */
class LoginAccountSelectListener implements DialogInterface.OnClickListener {
    private final UserLoginPage page;
    private final ActionBarPopMenuEdittext input;
    private final String[] accounts;

    LoginAccountSelectListener(UserLoginPage page, ActionBarPopMenuEdittext input, String[] accounts) {
        this.page = page;
        this.input = input;
        this.accounts = accounts;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which >= 0 && which < accounts.length) {
            input.setText(accounts[which]);
        }
    }
}
