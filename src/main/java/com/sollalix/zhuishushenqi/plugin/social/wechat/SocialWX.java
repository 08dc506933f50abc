/*
 * Plugs WeChat into the generic social platform API. It reports a fixed platform name and hands
 * login and share requests to WeChat helper singletons, registering the app with WeChat before
 * each request.
 */
package com.sollalix.zhuishushenqi.plugin.social.wechat;

import android.app.Activity;
import android.content.Context;

import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareParam;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WXShareParam;
import com.sollalix.zhuishushenqi.plugin.social.wechat.login.WeChatLoginHelper;
import com.sollalix.zhuishushenqi.plugin.social.wechat.share.WeChatShareHelper;

public class SocialWX extends SocialPlatform {

    public static final String NAME = "WeixinNew";

    @Override
    public String getPlatformName() {
        return NAME;
    }


    @Override
    public void doAuth(Activity activity) {
        // Registration runs on every call, with the activity as context, before the login request
        // is made.
        WeChatCore.getsInstance().registerAppToWechat(activity);
        WeChatLoginHelper.getInstance().requestWXLogin();
    }

    @Override
    public void doShare(Context context, ShareParam shareParam, PlatformActionListener listener) {
        WeChatCore.getsInstance().registerAppToWechat(context);
        // Any ShareParam that is not a WXShareParam fails this cast with ClassCastException, while
        // a null passes through to the helper.
        WeChatShareHelper.getInstance().share(context, (WXShareParam) shareParam, listener);
    }

}
