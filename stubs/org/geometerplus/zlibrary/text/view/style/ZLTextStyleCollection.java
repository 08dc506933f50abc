package org.geometerplus.zlibrary.text.view.style;

/**
 * Stand-in for FBReaderJ's ZLTextStyleCollection: the one base text style of the reader.
 */
public class ZLTextStyleCollection {
    private static ZLTextStyleCollection ourInstance;
    private final ZLTextBaseStyle baseStyle = new ZLTextBaseStyle();

    public ZLTextStyleCollection() {
        ourInstance = this;
    }

    public static ZLTextStyleCollection Instance() {
        if (ourInstance == null) {
            ourInstance = new ZLTextStyleCollection();
        }
        return ourInstance;
    }

    public ZLTextBaseStyle getBaseStyle() {
        return baseStyle;
    }
}
