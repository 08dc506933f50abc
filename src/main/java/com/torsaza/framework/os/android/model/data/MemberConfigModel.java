package com.torsaza.framework.os.android.model.data;

// 会员配置的一项（MemberConfig 的回复，由 Gson 读入）：rs 结果码、ms 信息。
public class MemberConfigModel {

    public String rs;
    public String ms;
}
