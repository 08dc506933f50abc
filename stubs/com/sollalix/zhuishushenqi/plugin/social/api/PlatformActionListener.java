package com.sollalix.zhuishushenqi.plugin.social.api;

import java.util.HashMap;

// Stand-in for the social plugin's PlatformActionListener: told when a sign-in or share on a platform
// completes, fails or is cancelled (action = SocialPlatform.ACTION_AUTH or ACTION_SHARE).
public interface PlatformActionListener {

    void onComplete(SocialPlatform platform, int action, HashMap<String, Object> result);

    void onError(SocialPlatform platform, int action, Throwable error);

    void onCancel(SocialPlatform platform, int action);
}
