package com.sollalix.zhuishushenqi.plugin.social.shareparam;

import android.graphics.Bitmap;

// Stand-in for the social plugin's WXShareParam: what to share to WeChat: the kind (2 image, 6 web
// page), the target (scene) chosen by the caller, the image path or page url, title, text and thumbnail.
public class WXShareParam extends ShareParam {

    private final int kind;
    private final int scene;
    private final String path;
    private final Bitmap thumb;

    public WXShareParam(int kind, int scene, String imagePath, Bitmap thumb) {
        this.kind = kind;
        this.scene = scene;
        this.path = imagePath;
        this.thumb = thumb;
    }

    public WXShareParam(int kind, int scene, String url, String title, String text, Bitmap thumb) {
        super(title, text, url);
        this.kind = kind;
        this.scene = scene;
        this.path = null;
        this.thumb = thumb;
    }
}
