package com.torsaza.framework.os.android.model.data;

// 第三方阅读平台的渠道 id：和阅读 heid、沃阅读 woid。
public class ThreeReaderId {

    public String heid;
    public String woid;

    public String getHeid() {
        return heid;
    }

    public String getWoid() {
        return woid;
    }
}
