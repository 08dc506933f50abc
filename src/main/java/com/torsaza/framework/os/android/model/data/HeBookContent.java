package com.torsaza.framework.os.android.model.data;

/**
 * 和阅读章节接口的回复（由 Gson 读入）。有 content 为章节正文；没有正文而有 showName 时这一章要购买
 * （showName 章名、price 价格（分）、bid/cid 书和章）；两者都没有时是未登录，回的是短信登录配置：
 * smsTo 接收号、cmccContent 短信内容、cmccRm 登录校验参数。
 */
public class HeBookContent {
    private String content;
    private String showName;
    private String bookName;
    private int price;
    private String bid;
    private String cid;
    private String smsTo;
    private String cmccContent;
    private String cmccRm;

    public String getContent() {
        return content;
    }

    public String getShowName() {
        return showName;
    }

    public String getBookName() {
        return bookName;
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

    public String getSmsTo() {
        return smsTo;
    }

    public String getCmccContent() {
        return cmccContent;
    }

    public String getCmccRm() {
        return cmccRm;
    }
}
