package com.torsaza.framework.os.android.model.nbs;

// 书城推荐位（横幅/云消息）的一项：类型 type 决定 goUrl 指向书详情、活动、专题、网页等。
public class NBSAdInfo {

    public static final String TYPE_BOOK_DETAIL = "bookdetail";
    public static final String TYPE_ACTIVITY = "activity";
    public static final String TYPE_SPEC_SUB = "specsub";
    public static final String TYPE_WEB_AD = "webad";
    public static final String TYPE_COOPERATION = "cooperation";
    public static final String TYPE_PROMOTION = "promotion";
    public static final String TYPE_SUBJECT = "subject";

    public String coverUrl;
    public String type;
    public String goUrl;
    public String extra;
    public String categoryName;
    public long id;
    public String startTime;
    public String endTime;
    public String updateTime;

    public NBSAdInfo() {
    }

    public NBSAdInfo(String coverUrl, String type, String goUrl, String extra, String categoryName, long id,
                     String startTime, String endTime, String updateTime) {
        this.coverUrl = coverUrl;
        this.type = type;
        this.goUrl = goUrl;
        this.extra = extra;
        this.categoryName = categoryName;
        this.id = id;
        this.startTime = startTime;
        this.endTime = endTime;
        this.updateTime = updateTime;
    }

    public boolean isBookDetail() {
        return TYPE_BOOK_DETAIL.equalsIgnoreCase(type);
    }

    public boolean isActivity() {
        return TYPE_ACTIVITY.equalsIgnoreCase(type);
    }

    public boolean isSpecSub() {
        return TYPE_SPEC_SUB.equalsIgnoreCase(type);
    }

    public boolean isWebAD() {
        return TYPE_WEB_AD.equalsIgnoreCase(type);
    }

    public boolean isCooperation() {
        return TYPE_COOPERATION.equalsIgnoreCase(type);
    }

    public boolean isPromotion() {
        return TYPE_PROMOTION.equalsIgnoreCase(type);
    }

    public boolean isSubject() {
        return TYPE_SUBJECT.equalsIgnoreCase(type);
    }
}
