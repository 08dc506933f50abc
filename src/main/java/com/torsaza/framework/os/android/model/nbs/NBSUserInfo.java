package com.torsaza.framework.os.android.model.nbs;

import java.io.Serializable;

// 用户资料（getuserinfo 的回复）与账户余额（getuseraccountinfo）。
public class NBSUserInfo implements Serializable {

    public String name;
    public String password;
    public String email;
    public String avatar;
    public String vip;
    public int isSign;
    public String userInfoModifiedTime;
    public String nickName;
    public String sex;
    public String mobile;
    public int bindmod;
    public String unValue;
    public String uvn;
    public int vipday;
    public String userRegesterTime;
    public String memberUnuselessTime;
    public String jsonData;
    public int cashBalance;
    public int couponBalance;
}
