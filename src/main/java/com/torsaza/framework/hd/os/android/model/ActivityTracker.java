package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Tells the analytics (the Umeng stand-in) when a screen is shown and left.
 */
public class ActivityTracker {

    public static void onResume(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    // Counts an event (id, value) in the analytics.
    public static void record(android.content.Context context, String eventId, int value) {
        MobclickAgent.onEvent(context, eventId, String.valueOf(value));
    }
}
