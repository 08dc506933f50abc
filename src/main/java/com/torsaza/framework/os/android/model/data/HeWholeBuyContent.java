package com.torsaza.framework.os.android.model.data;

/**
 * 和阅读章节接口的回复之一：包月已过期，要用短信验证码重新订购（由 Gson 读入）。productName 包月名称、
 * price 价格（分）、bid/cid 要读的书和章。
 */
public class HeWholeBuyContent {
    private String productId;
    private String productName;
    private int price;
    private String bid;
    private String cid;

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public int getPrice() {
        return price;
    }

    public String getBid() {
        return bid;
    }

    public String getCid() {
        return cid;
    }
}
