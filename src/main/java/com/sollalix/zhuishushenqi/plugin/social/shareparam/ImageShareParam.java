/*
 * Share parameters for an image share: the base class holds title, text and optional url, and the
 * image is attached afterwards through the setter.
 */
package com.sollalix.zhuishushenqi.plugin.social.shareparam;

public class ImageShareParam extends ShareParam { // 纯图片分享
    /**
     * Null until setImage is called; no constructor sets it.
     */
    private ShareImage mImage;

    public ShareImage getImage() {
        return mImage;
    }

    public void setImage(ShareImage image) {
        mImage = image;
    }

    public ImageShareParam(String title, String text) {
        super(title, text);
    }

    public ImageShareParam(String title, String text, String url) {
        super(title, text, url);
    }

    public ImageShareParam() {
        super();
    }
}
