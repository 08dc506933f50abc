package com.mobclick.android;

import android.content.Context;

// Stand-in for the old Umeng (mobclick) analytics SDK's MobclickAgent: analytics are not sent anywhere,
// so the report policy, duration tracking and session calls do nothing.
public class MobclickAgent {

    public static void setDefaultReportPolicy(Context context, int policy) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
