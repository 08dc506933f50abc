package com.sollalix.zhuishushenqi.plugin.social.shareparam;

import java.io.File;

/**
 * An image to share: a local file or a network url.
 */
public class ShareImage {
    private File mFile;
    private String mUrl;

    public ShareImage(File file) {
        mFile = file;
    }

    public ShareImage(String url) {
        mUrl = url;
    }

    public File getFile() {
        return mFile;
    }

    public String getUrl() {
        return mUrl;
    }
}
