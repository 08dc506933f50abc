package com.torsaza.framework.os.android.model.data;

// 一键分享的一个平台配置（wxconfigV2 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class OneShareUtil {

    public String rs;
    public String ms;
}
