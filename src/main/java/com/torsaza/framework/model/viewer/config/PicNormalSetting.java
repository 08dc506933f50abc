package com.torsaza.framework.model.viewer.config;

/**
 * 图片浏览设置。
 */
public class PicNormalSetting {
    public byte picOpenMode = 0;
    public byte picAlignMode = 0;
    public boolean keepLastZoomScale = false;
}
