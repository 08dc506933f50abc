package com.torsaza.framework.hd.os.android.ui.activity;

import com.torsaza.framework.os.android.ui.main.config.StorageService;

/**
 * Splash loader: makes the app's folders off the main thread, then initialises the app on it.
 */
public class SplashLoadThread extends Thread {
    private final Splash2Activity activity;

    public SplashLoadThread(Splash2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            StorageService.initAppRootDir();
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.handler.post(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    activity.initApp();
                }
            }
        });
    }
}
