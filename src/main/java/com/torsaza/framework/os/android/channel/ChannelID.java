package com.torsaza.framework.os.android.channel;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// 发布渠道号：取 manifest 的 meta-data "CHANNEL"，没有时为 "default"。
public class ChannelID {

    public static String getChannelID(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                Object v = ai.metaData.get("CHANNEL");
                if (v != null) {
                    return v.toString();
                }
            }
        } catch (Exception e) {
        }
        return "default";
    }

    // 渠道名（即清单里的 CHANNEL）
    public static String getChannel(Context context) {
        return getChannelID(context);
    }
}
