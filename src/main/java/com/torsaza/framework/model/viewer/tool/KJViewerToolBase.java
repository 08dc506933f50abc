package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IDocumentRender;
import com.torsaza.framework.model.viewer.KJViewer;

/**
 * 工具的基类：保存所属文档，各事件默认不处理。
 */
public abstract class KJViewerToolBase implements IKJViewerTool {
    protected IDocument document;

    @Override
    public IDocumentRender getSketchesRender() {
        return null;
    }

    @Override
    public boolean onPointDown(int id, int x, int y) {
        return false;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        return false;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        return false;
    }

    @Override
    public boolean onPoint2Down(int id, int x1, int y1, int x2, int y2) {
        return false;
    }

    @Override
    public boolean onPoint2Move(int id, int x1, int y1, int x2, int y2) {
        return false;
    }

    @Override
    public boolean onPoint2Up(int id, int x1, int y1, int x2, int y2) {
        return false;
    }

    @Override
    public void onCreate(IDocument doc) {
        this.document = doc;
    }

    @Override
    public void onActive() {
    }

    @Override
    public void onDeactive() {
    }

    protected KJViewer viewer() {
        return document == null ? null : document.getViewer();
    }
}
