package com.torsaza.framework.os.android.model.domain;

// 第三方登录得到的身份：userNote（第三方用户标识）、type（1 QQ，2 微信，3 新浪微博，4 华为）、性别、昵称、头像。
public class ThirdPartyLoginInfo {

    public String userNote;
    public int type;
    public String gender;
    public String userName;
    public String userIcon;

    public ThirdPartyLoginInfo(String userNote, int type, String gender, String userName, String userIcon) {
        this.userNote = userNote;
        this.type = type;
        this.gender = gender;
        this.userName = userName;
        this.userIcon = userIcon;
    }
}
