package com.sollalix.zhuishushenqi.plugin.social;

import android.app.Activity;
import android.content.Context;

import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareParam;

// Stand-in for the social plugin's platforms other than WeChat (QQ, SinaWeibo): their client SDKs are not
// here, so sign-in and share are reported to the listener as errors; nobody is ever signed in.
public class NoClientPlatform extends SocialPlatform {

    private final String name;

    public NoClientPlatform(String name) {
        this.name = name;
    }

    @Override
    public String getPlatformName() {
        return name;
    }

    @Override
    public void doAuth(Activity activity) {
        notifyError(getPlatformActionListener(), ACTION_AUTH, new IllegalStateException(name + " client not available"));
    }

    @Override
    public void doShare(Context context, ShareParam shareParam, PlatformActionListener listener) {
        notifyError(listener, ACTION_SHARE, new IllegalStateException(name + " client not available"));
    }

    @Override
    public void doZoneShare(Context context, ShareParam shareParam, PlatformActionListener listener) {
        doShare(context, shareParam, listener);
    }
}
