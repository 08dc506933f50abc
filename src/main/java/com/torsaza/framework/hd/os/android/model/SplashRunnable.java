package com.torsaza.framework.hd.os.android.model;

import android.app.Activity;
import android.content.Intent;

import com.torsaza.framework.hd.os.android.ui.activity.Splash2Activity;

/**
 * Posted by ApplicationInfo.scheduleSplash: shows the splash screen over the activity.
 */
public class SplashRunnable implements Runnable {
    private final Activity activity;

    public SplashRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ApplicationInfo.splashRunnable = null;
        if (!activity.isFinishing()) {
            activity.startActivity(new Intent(activity, Splash2Activity.class));
        }
    }
}
