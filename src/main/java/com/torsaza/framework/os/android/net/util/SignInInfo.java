package com.torsaza.framework.os.android.net.util;

// 分享签到活动的信息（promotion op=getusersignactivity 的回复）：issn 活动状态，rgdt 注册时间，famt、ibk、ibkm、wxscore 奖励。
public class SignInInfo {
    public int issn;
    public String registerTime;
    public String famt;
    public String ibk;
    public String ibkm;
    public String wxscore;
}
