package com.torsaza.framework.hd.os.android.service;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;

/**
 * Update check of NotificationReceiver: with checkFrequency, at most once a day (the time of the last
 * check is setting.updateSetting.lastUpdateTime); the check itself is OnlineUpdateVerionManager's.
 */
class FrequencyUpdater {
    static final long FREQUENCY = 24L * 60 * 60 * 1000;

    static void update(Context context, boolean checkFrequency, boolean onlyFullscreen) {
        if (checkFrequency && ApplicationInfo.setting != null
                && System.currentTimeMillis() - ApplicationInfo.setting.updateSetting.lastUpdateTime < FREQUENCY) {
            return;
        }
        OnlineUpdateVerionManager.getInstance().check(context, ApplicationInfo.setting, 3);
    }
}
