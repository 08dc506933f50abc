package com.torsaza.framework.os.android.model.domain;

// 微信分享配置（wxconfig 的回复，由 Gson 读入）：标题、说明、链接、图片。
public class ShareBean {

    public String title;
    public String desc;
    public String url;
    public String img;
}
