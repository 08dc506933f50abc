package com.sollalix.zhuishushenqi.plugin.social.wechat.share;

import android.content.Context;

import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WXShareParam;
import com.sollalix.zhuishushenqi.plugin.social.wechat.SocialWX;
import com.sollalix.zhuishushenqi.plugin.social.wechat.WeChatCore;

// Stand-in for the social plugin's WeChatShareHelper: a WeChat share needs the WeChat app, which the
// stand-in WeChat API never finds, so share reports an error (not shared) to the listener.
public class WeChatShareHelper {

    private static WeChatShareHelper instance;

    public static synchronized WeChatShareHelper getInstance() {
        if (instance == null) {
            instance = new WeChatShareHelper();
        }
        return instance;
    }

    public void share(Context context, WXShareParam param, PlatformActionListener listener) {
        SocialPlatform platform = SocialApiClient.getPlatform(SocialWX.NAME);
        if (!WeChatCore.getsInstance().isWXAppInstalled()) {
            platform.notifyError(listener, SocialPlatform.ACTION_SHARE, new IllegalStateException("WeChat is not installed"));
        }
    }
}
