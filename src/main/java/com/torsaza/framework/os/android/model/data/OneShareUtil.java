package com.torsaza.framework.os.android.model.data;

// 一键分享的一项内容（wxconfigV2 的回复，由 Gson 读入）：标题、说明、链接、图片；
// 分享时再填分享渠道、内容类型（0 书、1 段子、2 资讯）和书。
public class OneShareUtil {

    public enum ShareChannel {
        SHARE_WECHATMOMENTS, SHARE_QZONE, SHARE_SINAWEIBO
    }

    private String shareTitle;
    private String shareText;
    private String shareTitleUrl;
    private String shareImageUrl;
    private transient ShareChannel shareChannel;
    private int shareType;
    private String bookName;
    private String bookId;

    public String getShareTitle() {
        return shareTitle;
    }

    public void setShareTitle(String shareTitle) {
        this.shareTitle = shareTitle;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareTitleUrl() {
        return shareTitleUrl;
    }

    public void setShareTitleUrl(String shareTitleUrl) {
        this.shareTitleUrl = shareTitleUrl;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public ShareChannel getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(ShareChannel shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }
}
