package com.torsaza.framework.hd.os.android.ui.activity;

/**
 * The reader's role chosen at first start (RoleActivity, prefs "user_data"): whether it was sent to
 * the server, the channel picked, and the sex.
 */
public class RoleInfo {
    public boolean uploaded;
    public String channel;
    public boolean sex;
}
