package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.viewer.config.ViewerSetting;

/**
 * 文本文档的绘制器，也负责量字宽（排版时 TextDocument.getWidth 经由它量每个字的宽度）。
 */
public interface ITextDocumentRender extends IDocumentRender, Cloneable {
    byte getWidth(char ch);

    void iniFontEnv(ViewerSetting setting);

    void restoreFontEnv(ViewerSetting setting);

    void clearBkImageCache();

    Object clone();
}
