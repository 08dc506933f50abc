package com.torsaza.framework.os.android.model.nbs;

// 专题推荐的一项：分类值、名称、简介、发布时间、来源、图标、序号、标记。
public class NBSRecommendInfo {

    public String value;
    public String name;
    public String summary;
    public String publishTime;
    public String source;
    public String icon;
    public int order;
    public int sign;

    public NBSRecommendInfo(String value, String name, String summary, String publishTime, String source, String icon, int order, int sign) {
        this.value = value;
        this.name = name;
        this.summary = summary;
        this.publishTime = publishTime;
        this.source = source;
        this.icon = icon;
        this.order = order;
        this.sign = sign;
    }
}
