package com.torsaza.framework.model.viewer.config;

/**
 * 链接的颜色与下划线。
 */
public class HyperLinkTheme implements Cloneable {
    public int txtLinkColor = 0xff0000ff;
    public int imgLinkColor = 0xff0000ff;
    public int clickedLinkColor = 0xff800080;
    public boolean showUnderline = true;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
