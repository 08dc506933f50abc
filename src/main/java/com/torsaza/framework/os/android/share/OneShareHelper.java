package com.torsaza.framework.os.android.share;

import android.content.Context;

import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.PlatformActionListener;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.ShareImage;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WXShareParam;
import com.sollalix.zhuishushenqi.plugin.social.shareparam.WebPageShareParam;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.os.android.model.data.OneShareUtil;
import com.torsaza.framework.os.android.net.share.ShareGift;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;

import java.util.HashMap;

/**
 * 一键分享：把一项分享内容（标题、说明、链接、图片）按所选渠道交给社交插件——微信朋友圈（"WeixinNew"，网页）、
 * QQ 空间（"QQ"，网页）、新浪微博（"SinaWeibo"）；插件的结果转给 OneShareCallBack，分享完成时签到页若在等分享礼品
 * （ShareGift）便通知它。
 * 书的分享（非站点）标题里带上书名。
 */
public class OneShareHelper {
    // WXShareParam 的类型与场景：6 网页，1 朋友圈
    private static final int WX_KIND_WEBPAGE = 6;
    private static final int WX_SCENE_TIMELINE = 1;

    private final Context context;
    private OneShareCallBack callBack;

    public OneShareHelper(Context context) {
        this.context = context;
    }

    public void setOneShareCallBack(OneShareCallBack callBack) {
        this.callBack = callBack;
    }

    public void toShare(OneShareUtil share, boolean fromSite) {
        String title = share.getShareTitle();
        if (!fromSite && share.getBookName() != null && share.getShareType() == 0) {
            title = share.getBookName() + (title == null ? "" : " " + title);
        }
        PlatformActionListener listener = new PlatformActionListener() {
            @Override
            public void onComplete(SocialPlatform platform, int action, HashMap<String, Object> data) {
                if (callBack != null) {
                    callBack.onComplete();
                }
                if (ShareGift.canGetGift) {
                    OnlineBookStoreActivity.onShareNotifySignPage(context);
                }
            }

            @Override
            public void onError(SocialPlatform platform, int action, Throwable error) {
                if (callBack != null) {
                    callBack.onError(context.getString(R.string.share_toast_fail));
                }
            }

            @Override
            public void onCancel(SocialPlatform platform, int action) {
                if (callBack != null) {
                    callBack.onCancel();
                }
            }
        };
        OneShareUtil.ShareChannel channel = share.getShareChannel();
        if (channel == OneShareUtil.ShareChannel.SHARE_WECHATMOMENTS) {
            WXShareParam param = new WXShareParam(WX_KIND_WEBPAGE, WX_SCENE_TIMELINE, share.getShareTitleUrl(), title,
                    share.getShareText(), null);
            SocialApiClient.getPlatform("WeixinNew").doShare(context, param, listener);
        } else {
            WebPageShareParam param = new WebPageShareParam(title, share.getShareText(), share.getShareTitleUrl());
            if (share.getShareImageUrl() != null) {
                param.setThumb(new ShareImage(share.getShareImageUrl()));
            }
            if (channel == OneShareUtil.ShareChannel.SHARE_QZONE) {
                SocialApiClient.getPlatform("QQ").doZoneShare(context, param, listener);
            } else {
                SocialApiClient.getPlatform("SinaWeibo").doShare(context, param, listener);
            }
        }
    }
}
