package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IDocumentRender;

/**
 * 阅读器的触摸工具（翻页、选取、拖动...）。
 */
public interface IKJViewerTool {
    CharSequence getName();

    // 工具自己绘制页面时返回绘制器，否则为 null
    IDocumentRender getSketchesRender();

    boolean onPointDown(int id, int x, int y);

    boolean onPointMove(int id, int x, int y);

    boolean onPointUp(int id, int x, int y);

    boolean onPoint2Down(int id, int x1, int y1, int x2, int y2);

    boolean onPoint2Move(int id, int x1, int y1, int x2, int y2);

    boolean onPoint2Up(int id, int x1, int y1, int x2, int y2);

    void onCreate(IDocument doc);

    void onActive();

    void onDeactive();
}
