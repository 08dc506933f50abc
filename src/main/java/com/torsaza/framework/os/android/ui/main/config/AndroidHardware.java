package com.torsaza.framework.os.android.ui.main.config;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

// 设备状态：网络是否可用/是否 Wi-Fi、外部存储路径、版本号、窗口亮度。
public class AndroidHardware {

    public static boolean networkIsAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // 平板：large 及以上的屏幕
    public static boolean isTabletDevice(Context context) {
        int size = context.getResources().getConfiguration().screenLayout
                & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= android.content.res.Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean networkIsWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    // "wifi", the mobile subtype name (e.g. "LTE"), or "none" without a connection
    public static String networkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        return info.getSubtypeName();
    }

    public static String getExternalStoragePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    public static int getVersionCode(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    // 窗口亮度（0~1），未设置时为负数（跟随系统）
    public static float getActivityBrightness(Activity activity) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        return lp.screenBrightness;
    }
    /** System screen-off timeout (ms), read when the reader sets up its screen timeout. */
    public static int SystemScreenSupent = 0;

    /** Pending task that ends a timed keep-screen-on period. */
    private static Runnable sScreenOffTask;

    /** Reader screen mode of the activity: 1 follows the sensor, 2 portrait, 3 landscape. */
    public static int getActivityOrientation(Activity activity) {
        int o = activity.getRequestedOrientation();
        if (o == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            return 2;
        }
        if (o == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            return 3;
        }
        return 1;
    }

    /** Applies a reader screen mode (1 sensor, 2 portrait, 3 landscape); other values are ignored. */
    public static void setActivityOrientation(Activity activity, int mode) {
        switch (mode) {
            case 1:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case 2:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 3:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    public static android.util.DisplayMetrics getDisplayMetrics(Activity activity) {
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    public static float getDensity(Activity activity) {
        return activity.getResources().getDisplayMetrics().density;
    }

    public static boolean isAutoBrightness(Context context) {
        try {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE)
                    == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Exception e) {
            return false;
        }
    }

    /** System brightness as 0..1. */
    public static float getSystemBrightness(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
    }

    /** Window brightness in percent (1..100); 0 or less follows the system. */
    public static void setActivityBrightness(Activity activity, int percent) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = percent <= 0 ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
                : Math.min(percent, 100) / 100.0f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Screen-off mode of the reader: 0 keeps the screen on, 1 follows the system, 2 and 3 keep it
     * on for 5 and 30 minutes.
     */
    public static void setScreenOffTimeOut(Activity activity, int mode) {
        setScreenOffTimeOutNew(activity, mode, mode == 2 ? 300000 : mode == 3 ? 1800000 : 0, false);
    }

    /**
     * Screen-off mode of the reader: 0 keeps the screen on, 1 follows the system, 2 and 3 keep it
     * on for timeout ms (then the system timeout applies again).
     */
    public static void setScreenOffTimeOutNew(final Activity activity, int mode, int timeout, boolean isInit) {
        if (isInit || SystemScreenSupent <= 0) {
            SystemScreenSupent = Settings.System.getInt(activity.getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT, 60000);
        }
        View decor = activity.getWindow().getDecorView();
        if (sScreenOffTask != null) {
            decor.removeCallbacks(sScreenOffTask);
            sScreenOffTask = null;
        }
        if (mode == 1) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            return;
        }
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mode != 0 && timeout > 0) {
            sScreenOffTask = new Runnable() {
                @Override
                public void run() {
                    sScreenOffTask = null;
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            };
            decor.postDelayed(sScreenOffTask, timeout);
        }
    }
}
