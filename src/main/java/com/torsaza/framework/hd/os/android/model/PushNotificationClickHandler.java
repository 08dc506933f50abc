package com.torsaza.framework.hd.os.android.model;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;

/**
 * The app's push notification click handler, given to PushAgent (the push stand-in shows none).
 */
public class PushNotificationClickHandler extends UmengNotificationClickHandler {
    private final Context context;

    public PushNotificationClickHandler(Context context) {
        this.context = context;
    }
}
