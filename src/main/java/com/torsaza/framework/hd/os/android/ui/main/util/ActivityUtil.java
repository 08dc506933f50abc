package com.torsaza.framework.hd.os.android.ui.main.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * Screen helpers for activities and views.
 */
public class ActivityUtil {

    /** True when a network connection is up (same check as the phone AndroidHardware.networkIsAvailable). */
    public static boolean isNetworkAvailable(Context context) {
        return com.torsaza.framework.os.android.ui.main.config.AndroidHardware.networkIsAvailable(context);
    }

    /** True on large and extra-large screens. */
    public static boolean isLargeScreen(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** True when the active network is a connected WiFi network. */
    public static boolean isWifiConnected(Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
    }

    /** Width of the activity's display in pixels. */
    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static DisplayMetrics getMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static float getDensity(Activity activity) {
        return getMetrics(activity).density;
    }

    /** Window brightness as 0..1; when the window follows the system, the system brightness. */
    public static float getBrightness(Activity activity) {
        float b = activity.getWindow().getAttributes().screenBrightness;
        if (b >= 0) {
            return b;
        }
        return android.provider.Settings.System.getInt(activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 255) / 255.0f;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        return com.torsaza.framework.os.android.ui.main.config.AndroidHardware.getVersionCode(context);
    }

    /** Marks a once-per-version screen (key) as seen for this version (prefs "settings"). */
    public static void saveSetting(Context context, String key) {
        context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString(key, getVersionName(context)).apply();
    }

    /** Installs an APK shipped in the app's assets: copied to the cache, then handed to the installer. */
    public static void installApk(Context context, String assetName) {
        try {
            java.io.File apk = new java.io.File(context.getExternalCacheDir() != null
                    ? context.getExternalCacheDir() : context.getCacheDir(), assetName);
            java.io.InputStream in = context.getAssets().open(assetName);
            java.io.OutputStream out = new java.io.FileOutputStream(apk);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
            com.torsaza.framework.os.android.util.AndroidUtil.installAPK(context, apk.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyOrientation(Activity activity, int screenMode) {
        com.torsaza.framework.os.android.ui.main.config.AndroidHardware.setActivityOrientation(activity, screenMode);
    }

    // percent <= 0: the window follows the system brightness.
    public static void applyBrightness(Activity activity, int percent) {
        com.torsaza.framework.os.android.ui.main.config.AndroidHardware.setActivityBrightness(activity, percent);
    }

    public static void applyFullScreen(Activity activity, boolean fullScreen) {
        if (fullScreen) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
