package com.torsaza.framework.os.android.model.domain;

import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;

// 第三方登录得到的身份：userNote（第三方用户标识）、type（1 QQ，2 微信，3 新浪微博，4 华为）、性别、昵称、头像。
public class ThirdPartyLoginInfo {

    public String userNote;
    public int type;
    public String gender;
    public String userName;
    public String userIcon;
    // 从哪个页面发起（UserLogingRegisterManager.WHERE_*），用于统计
    public int where;

    public ThirdPartyLoginInfo(String userNote, int type, String gender, String userName, String userIcon) {
        this.userNote = userNote;
        this.type = type;
        this.gender = gender;
        this.userName = userName;
        this.userIcon = userIcon;
    }

    // 第三方平台授权完成时得到的登录信息：平台的用户资料由其 SDK 填入，这里只记登录方式
    public ThirdPartyLoginInfo(SocialPlatform platform, int type) {
        this.type = type;
    }
}
