package com.torsaza.framework.model.viewer.config;

/**
 * 插件开关。
 */
public class PluginSetting {
    public boolean pdfIsEnable = false;
    public boolean comicIsEnable = false;
    public boolean mxIsEnable = false;
    public boolean voiceIsEnable = true;
    // hd 插件页隐藏的第六个插件
    public boolean sixthIsEnable = false;
}
