package com.torsaza.framework.os.android.model.data;

// 一键分享签到信息（getShareSignInfo 的回复，由 Gson 读入）：sumPoint 分享累计的总积分。
public class OneShareInfo {

    private int sumPoint;

    public int getSumPoint() {
        return sumPoint;
    }
}
