package com.torsaza.framework.model.viewer;

/**
 * 文档的绘制器。
 */
public interface IDocumentRender {
    void draw(IDisplay display, IDocument doc, Rect workArea, Rect updateRect);
}
