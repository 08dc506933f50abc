package com.torsaza.framework.hd.os.android.model;

import android.content.Context;
import android.content.Intent;

import com.torsaza.framework.hd.Home2Activity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

/**
 * The app's push notification click handler, given to PushAgent (the push stand-in shows none): a tapped
 * push opens the home with the message's extras (url, type), which it hands to onUmengMessage.
 */
public class PushNotificationClickHandler extends UmengNotificationClickHandler {
    private final Context context;

    public PushNotificationClickHandler(Context context) {
        this.context = context;
    }

    @Override
    public void handleMessage(Context context, UMessage msg) {
        Intent intent = new Intent(this.context, Home2Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (msg.extra != null) {
            for (Map.Entry<String, String> e : msg.extra.entrySet()) {
                intent.putExtra(e.getKey(), e.getValue());
            }
        }
        this.context.startActivity(intent);
    }
}
