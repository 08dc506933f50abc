package com.torsaza.framework.hd.os.android.util;

import android.app.Activity;
import android.content.Intent;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.R;

/**
 * Start-up helpers: debugMode lets the splash pick the server set stored in the settings;
 * createShortcut asks the launcher for a home-screen icon of the app.
 */
public class ActivityResultHelper {

    public static boolean debugMode = false;

    public static void createShortcut(Activity activity) {
        Intent launch = new Intent(activity, Home2Activity.class);
        launch.setAction(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_launcher));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
        shortcut.putExtra("duplicate", false);
        activity.sendBroadcast(shortcut);
    }

    // A random delay in ms between min (inclusive) and max (exclusive).
    public static int randomDelay(int min, int max) {
        return min + new java.util.Random().nextInt(max - min);
    }
}
