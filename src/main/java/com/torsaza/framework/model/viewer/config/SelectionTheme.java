package com.torsaza.framework.model.viewer.config;

/**
 * 选中文字和批注的颜色。
 */
public class SelectionTheme implements Cloneable {
    public int bkgColor = 0xff3399ff;
    public int txtColor = 0xffffffff;
    public int annoBkgColor = 0xffffe080;

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
