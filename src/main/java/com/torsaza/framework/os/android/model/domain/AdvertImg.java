package com.torsaza.framework.os.android.model.domain;

/**
 * One picture of an advert (AdvertInfo.vcImgUrllist, read by Gson).
 */
public class AdvertImg {
    private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }
}
