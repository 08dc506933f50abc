package com.torsaza.framework.model.viewer;

/**
 * 文本中的超链接：目标地址、名称（锚点）和所占文字范围。
 */
public class HyperLink {
    public String url;
    public String name;
    public TextRange range = new TextRange(0, 0);
    public boolean hasRead;

    public boolean urlIsEmpty() {
        return url == null || url.length() == 0;
    }

    public boolean isNetworkLink() {
        return url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"));
    }

    public boolean in(long pos) {
        return range.in(pos);
    }

    public boolean includeImage() {
        if (url == null)
            return false;
        String u = url.toLowerCase();
        return u.endsWith(".jpg") || u.endsWith(".jpeg") || u.endsWith(".png") || u.endsWith(".gif") || u.endsWith(".bmp");
    }
}
