package com.torsaza.framework.os.android.util;

import android.content.Context;
import android.provider.Settings;

// 设备标识：设备 id（ANDROID_ID）与 OAID（本程序无 OAID 服务，用 ANDROID_ID 作本机的匿名标识）。
public class DeviceIdUtils {

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getOaidDeviceId(Context context) {
        String id = getDeviceId(context);
        return id == null ? null : "oaid_" + id;
    }
}
