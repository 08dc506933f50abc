package com.sollalix.zhuishushenqi.plugin.social.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareParam;

// Stand-in for the social plugin's SocialPlatform: one sign-in/share platform (WeChat, QQ, ...). The
// sign-in listener is set with setPlatformActionListener; doAuth/doShare are the platform's. A zone share
// is not offered by default (reported as an error); activity results are not the stand-in's (ignored).
public abstract class SocialPlatform {

    public static final int ACTION_AUTH = 1;
    public static final int ACTION_SHARE = 9;

    private PlatformActionListener platformActionListener;

    public abstract String getPlatformName();

    public abstract void doAuth(Activity activity);

    public abstract void doShare(Context context, ShareParam shareParam, PlatformActionListener listener);

    public void doZoneShare(Context context, ShareParam shareParam, PlatformActionListener listener) {
        notifyError(listener, ACTION_SHARE, new UnsupportedOperationException(getPlatformName() + " has no zone share"));
    }

    public void handleActivityResultData(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        platformActionListener = listener;
    }

    public PlatformActionListener getPlatformActionListener() {
        return platformActionListener;
    }

    // Tells the listener (if any) on the main thread that the action failed.
    public void notifyError(final PlatformActionListener listener, final int action, final Throwable error) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(SocialPlatform.this, action, error);
            }
        });
    }
}
