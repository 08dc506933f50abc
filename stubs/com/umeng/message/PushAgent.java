package com.umeng.message;

import android.content.Context;

// Stand-in for the Umeng push SDK's PushAgent: there is no push service, so enabling and app start do
// nothing and the handlers given are never called.
public class PushAgent {

    private static PushAgent instance;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler handler) {
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    }
}
