package com.torsaza.framework.os.android.model.data;

// 签到信息（GetUserSign/summitUsersign 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class SignInfo {

    public String rs;
    public String ms;
    // issn 签到面板状态（1 显示签到，2 已签到）；cc 连续签到天数
    public int issn;
    public int cc;

    public int getIssn() {
        return issn;
    }

    public int getCc() {
        return cc;
    }
}
