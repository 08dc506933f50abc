package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

// Stand-in for the Umeng analytics SDK's MobclickAgent: analytics are not sent anywhere; an event is
// only written to the log.
public class MobclickAgent {

    public static void onEvent(Context context, String eventId, String label) {
        Log.d("MobclickAgent", "event " + eventId + ": " + label);
    }

    public static void onResume(Context context) {
        Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d("MobclickAgent", "pause " + context.getClass().getSimpleName());
    }
}
