/*
 * Serializable holder for one update's metadata, filled by public field assignment and stored by
 * the update screen in its saved state. The constructor sets defaults: stars 5, downloadType 1 and
 * softUpdateVerCode 1, with null strings. isValid and downloadFromAppStore derive decisions from
 * those fields.
 */
package com.torsaza.framework.os.android.ui.activity;

import java.io.Serializable;

public final class OnlineUpdateVersionInfo
        implements
        Serializable {

    private static final long serialVersionUID = 1L;

    // 版本描述
    public int xmlVer;                // 配置xml的版本号；
    public int appVerCode;            // 软件版本号
    public String appVerName;        // 版本名
    public String updateDate;        // 更新日期
    public String fileSize;            // 版本大小
    public String appType;            // 适应手机类型
    public int stars;                // 评级（星星个数）
    public String downloadUrl;        // 下载地址
    public String downloadUrlV4;    // android-4.0 下载地址
    public int downloadType;        // 下载方式，非0表示从应用商店下载
    public String countUrl;            // 下载次数统计地址
    public String whatNew;            // 本次更新说明
    public String pkn;
    public int softUpdateVerCode;    // 在线升级版本号
    public int downloadType2;

    public OnlineUpdateVersionInfo() {
        this.xmlVer = 1;
        this.appVerCode = 0;
        this.appVerName = null;
        this.updateDate = null;
        this.fileSize = null;
        this.appType = null;
        this.stars = 5;
        this.downloadUrl = null;
        this.downloadUrlV4 = null;
        this.downloadType = 1;
        this.countUrl = null;
        this.whatNew = null;
        this.pkn = null;
        this.softUpdateVerCode = 1;
        this.downloadType2 = 0;
    }

    public boolean isValid() {
        // Needs a version code above 1 and a non-empty URL, so appVerCode 1 is invalid even with a
        // URL present.
        if (appVerCode > 1 && downloadUrl != null && downloadUrl.length() > 0)
            return true;
        return false;
    }

    public boolean downloadFromAppStore() {
        // Any non-zero downloadType counts, so with the default of 1 this returns true.
        return (downloadType == 0) ? false : true;
    }

}
