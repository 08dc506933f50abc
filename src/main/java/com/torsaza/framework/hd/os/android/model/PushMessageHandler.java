package com.torsaza.framework.hd.os.android.model;

import android.content.Context;

import com.umeng.message.UmengMessageHandler;

/**
 * The app's push message handler, given to PushAgent (the push stand-in delivers no messages): it keeps the
 * SDK's own handling, which shows a notification message; a tap on it reaches PushNotificationClickHandler.
 */
public class PushMessageHandler extends UmengMessageHandler {
    private final Context context;

    public PushMessageHandler(Context context) {
        this.context = context;
    }
}
