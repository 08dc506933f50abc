package com.sollalix.zhuishushenqi.plugin.social.wechat;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

// Stand-in for the social plugin's WeChatCore: holds the WeChat API object, registered with the app id
// by registerAppToWechat; the login and share helpers ask it whether WeChat is installed.
public class WeChatCore {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private static WeChatCore sInstance;

    private IWXAPI api;

    public static synchronized WeChatCore getsInstance() {
        if (sInstance == null) {
            sInstance = new WeChatCore();
        }
        return sInstance;
    }

    public void registerAppToWechat(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public boolean isWXAppInstalled() {
        return api != null && api.isWXAppInstalled();
    }
}
