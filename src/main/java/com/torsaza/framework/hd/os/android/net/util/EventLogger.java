package com.torsaza.framework.hd.os.android.net.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts a user action (event key) in the analytics (the Umeng stand-in).
 */
public class EventLogger {

    public static void logEvent(Context context, String key) {
        MobclickAgent.onEvent(context, key, null);
    }
}
