package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;

/**
 * Watches the splash every 200 ms: once the app is ready (two marks) and no login is running any
 * more (it ended, failed, or none was started for want of a network), the splash closes.
 */
public class SplashDelayTask implements Runnable {
    private final Splash2Activity activity;

    public SplashDelayTask(Splash2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (activity.readyCount >= 2 && !ApplicationInfo.nbsApi.loginIsCalling()) {
            activity.finish();
        } else {
            activity.handler.postDelayed(this, 200L);
        }
    }
}
