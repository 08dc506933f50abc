package com.xiaomi.mipush.sdk;

import android.content.Context;

// Stand-in for the Xiaomi push SDK's MiPushClient: there is no push service, so topic subscribe and
// unsubscribe do nothing (no message ever arrives).
public class MiPushClient {

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }
}
