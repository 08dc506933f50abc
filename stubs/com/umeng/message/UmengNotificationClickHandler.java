package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

// Stand-in for the Umeng push SDK's UmengNotificationClickHandler: base class of the app's push
// notification click handler (given to PushAgent.setNotificationClickHandler); the SDK hands it the message
// of a tapped push notification. No push notifications come from the stand-in.
public class UmengNotificationClickHandler {

    public void handleMessage(Context context, UMessage msg) {
    }
}
