package com.torsaza.framework.os.android.channel;

import android.content.Context;

/**
 * Whether the app was built for a given channel (the CHANNEL of the manifest, see ChannelID).
 */
public class ChannelInfo {

    public static boolean isSameChannel(Context context, String channel) {
        return channel != null && channel.equalsIgnoreCase(ChannelID.getChannelID(context));
    }
}
