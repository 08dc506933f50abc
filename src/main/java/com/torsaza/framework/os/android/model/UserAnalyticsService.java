package com.torsaza.framework.os.android.model;

import android.app.Activity;
import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * User analytics through the Umeng stand-in: screen shown / left and named events.
 */
public class UserAnalyticsService {

    public static void beginAnalyseUser(Activity activity) {
        MobclickAgent.onResume(activity);
    }

    public static void endAnalyseUser(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }
}
