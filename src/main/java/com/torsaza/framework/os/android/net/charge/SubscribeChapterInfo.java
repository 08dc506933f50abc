package com.torsaza.framework.os.android.net.charge;

/**
 * 认购（购买）章节的信息：书 id/名、起始章节 id/名/序号、可购章数、文件类型、整本购买、
 * 限时免费标志与日期、赠币可否支付、精品付费、会员、购买状态（3 = 购买后续章节）、缓存提示、是否在书架。
 */
public class SubscribeChapterInfo {

    private int orderID;
    private String bookID;
    private String bookName;
    private String volumeID;
    private String volumeName;
    private int maxCount;
    private String extensionName;
    private boolean buyWholeBook;
    private int freeFlag;
    private String freeDate;
    private int iAmtPay;
    private int isVipPay;
    private boolean vip;
    private int buyChapterState;
    private int showCacheTitle;
    private boolean inBookShelf;

    public SubscribeChapterInfo(int index, String bid, String bname, String vid, String vname) {
        this.orderID = index;
        this.bookID = bid;
        this.bookName = bname;
        this.volumeID = vid;
        this.volumeName = vname;
    }

    public int getOrderID() {
        return orderID;
    }

    public String getBookID() {
        return bookID;
    }

    public String getVolumeID() {
        return volumeID;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public String getExtensionName() {
        return extensionName;
    }

    public void setExtensionName(String extensionName) {
        this.extensionName = extensionName;
    }

    public boolean isBuyWholeBook() {
        return buyWholeBook;
    }

    public void setBuyWholeBook(boolean buyWholeBook) {
        this.buyWholeBook = buyWholeBook;
    }

    public int getFreeFlag() {
        return freeFlag;
    }

    public void setFreeFlag(int freeFlag) {
        this.freeFlag = freeFlag;
    }

    public String getFreeDate() {
        return freeDate;
    }

    public void setFreeDate(String freeDate) {
        this.freeDate = freeDate;
    }

    public int getiAmtPay() {
        return iAmtPay;
    }

    public void setiAmtPay(int iAmtPay) {
        this.iAmtPay = iAmtPay;
    }

    public int getIsVipPay() {
        return isVipPay;
    }

    public void setIsVipPay(int isVipPay) {
        this.isVipPay = isVipPay;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getBuyChapterState() {
        return buyChapterState;
    }

    public void setBuyChapterState(int buyChapterState) {
        this.buyChapterState = buyChapterState;
    }

    public int getShowCacheTitle() {
        return showCacheTitle;
    }

    public void setShowCacheTitle(int showCacheTitle) {
        this.showCacheTitle = showCacheTitle;
    }

    public void setInBookShelf(boolean inBookShelf) {
        this.inBookShelf = inBookShelf;
    }
}
