package com.torsaza.framework.os.android.model.data;

// 签到信息（GetUserSign/summitUsersign 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class SignInfo {

    public String rs;
    public String ms;
}
