package com.torsaza.framework.os.android.model.domain;

// 广告/公告（op=adv 的回复，由 Gson 读入）：id、跳转地址、类型（11 书详情，12 推荐，13 网页）、图片、标题、投放渠道。
public class AdvertInfo {

    private String id;
    private String vcGoUrl;
    private String iAdvType;
    public String vcImgUrl;
    public String vcFstTitle;
    public String channelIds;
    // 副标题、第三标题、广告名、多张图片（列表/宫格各一张）与小图标
    private String vcSecTitle;
    private String vcThrTitle;
    private String vcAdvName;
    private java.util.List<AdvertImg> vcImgUrllist;
    public String vcIconUrl;

    public String getVcSecTitle() {
        return vcSecTitle;
    }

    public String getVcThrTitle() {
        return vcThrTitle;
    }

    public String getVcAdvName() {
        return vcAdvName;
    }

    public java.util.List<AdvertImg> getVcImgUrllist() {
        return vcImgUrllist;
    }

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
