package com.torsaza.framework.os.android.model.domain;

// 广告/公告（op=adv 的回复，由 Gson 读入）：id、跳转地址、类型（11 书详情，12 推荐，13 网页）、图片、标题、投放渠道。
public class AdvertInfo {

    private String id;
    private String vcGoUrl;
    private String iAdvType;
    private String vcImgUrl;
    private String vcFstTitle;
    public String channelIds;

    public String getId() {
        return id;
    }

    public String getVcGoUrl() {
        return vcGoUrl;
    }

    public String getiAdvType() {
        return iAdvType;
    }

    public String getVcImgUrl() {
        return vcImgUrl;
    }

    public String getVcFstTitle() {
        return vcFstTitle;
    }
}
