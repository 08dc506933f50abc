/*
 * Share parameters for a web page share: base-class title, text and url, plus an optional
 * thumbnail set afterwards.
 */
package com.sollalix.zhuishushenqi.plugin.social.shareparam;

public class WebPageShareParam extends ShareParam { // 网页分享
    /**
     * Null unless setThumb is called; no constructor sets it.
     */
    private ShareImage mThumb;

    public ShareImage getThumb() {
        return mThumb;
    }

    public void setThumb(ShareImage thumb) {
        mThumb = thumb;
    }

    public WebPageShareParam(String title, String text) {
        super(title, text);
    }

    public WebPageShareParam(String title, String text, String url) {
        super(title, text, url);
    }

    public WebPageShareParam() {
        super();
    }
}
