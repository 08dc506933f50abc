package com.torsaza.framework.os.android.model.domain;

// 分享配置（wxconfig 的回复，由 Gson 读入）：标题 Title、说明 Context、链接 vcUrl、封面 imageUrl、
// 大图 vcbigImg（shareType 2 分享图片时用）；其余由分享时填：平台（1 微信、2 QQ）、书、分享入口页、平台名。
public class ShareBean {

    public String Title;
    public String Context;
    public String vcUrl;
    public String imageUrl;
    public String vcbigImg;
    public int shareType;

    public int sharePlat;
    public String bookId;
    public int sharePage;
    public String bookName;
    public String platformName;
}
