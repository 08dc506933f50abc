package com.torsaza.framework.os.android.model.data;

// 一键分享签到信息（getShareSignInfo 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class OneShareInfo {

    public String rs;
    public String ms;
}
