package com.sollalix.zhuishushenqi.plugin.social.wechat.login;

import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.wechat.SocialWX;
import com.sollalix.zhuishushenqi.plugin.social.wechat.WeChatCore;

// Stand-in for the social plugin's WeChatLoginHelper: a WeChat sign-in needs the WeChat app, which the
// stand-in WeChat API never finds, so requestWXLogin reports an error to the WeChat platform's listener.
public class WeChatLoginHelper {

    private static WeChatLoginHelper instance;

    public static synchronized WeChatLoginHelper getInstance() {
        if (instance == null) {
            instance = new WeChatLoginHelper();
        }
        return instance;
    }

    public void requestWXLogin() {
        SocialPlatform platform = SocialApiClient.getPlatform(SocialWX.NAME);
        if (!WeChatCore.getsInstance().isWXAppInstalled()) {
            platform.notifyError(platform.getPlatformActionListener(), SocialPlatform.ACTION_AUTH,
                    new IllegalStateException("WeChat is not installed"));
        }
    }
}
