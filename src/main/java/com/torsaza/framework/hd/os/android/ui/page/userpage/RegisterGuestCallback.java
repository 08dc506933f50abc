package com.torsaza.framework.hd.os.android.ui.page.userpage;

/**
 * Result of "guest login" on RegesterPage: the app now runs on the device session, so it is handled
 * as a registration's result (the after-login refresh runs and the user screen closes), with no new account.
 */
class RegisterGuestCallback extends RegisterCallback {

    RegisterGuestCallback(RegesterPage page) {
        super(page);
        created = false;
    }
}
