package com.sollalix.zhuishushenqi.plugin.social;

import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.wechat.SocialWX;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the social plugin's SocialApiClient: getPlatform(name) gives the one platform object of
// that name for the process: SocialWX for "WeixinNew", a NoClientPlatform for any other name (QQ,
// SinaWeibo).
public class SocialApiClient {

    private static final Map<String, SocialPlatform> platforms = new HashMap<String, SocialPlatform>();

    public static synchronized SocialPlatform getPlatform(String name) {
        SocialPlatform platform = platforms.get(name);
        if (platform == null) {
            platform = SocialWX.NAME.equals(name) ? new SocialWX() : new NoClientPlatform(name);
            platforms.put(name, platform);
        }
        return platform;
    }
}
