package com.sollalix.zhuishushenqi.plugin.social.shareparam;

/**
 * Base of the share parameters (title, text, target url) handed to a social platform's doShare.
 */
public class ShareParam {
    private String mTitle;
    private String mText;
    private String mTargetUrl;

    public ShareParam() {
    }

    public ShareParam(String title, String text) {
        mTitle = title;
        mText = text;
    }

    public ShareParam(String title, String text, String url) {
        this(title, text);
        mTargetUrl = url;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getText() {
        return mText;
    }

    public String getTargetUrl() {
        return mTargetUrl;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }
}
