package com.torsaza.framework.model.viewer.tool;

import com.torsaza.framework.model.viewer.IDocument;

/**
 * 文档的工具池：一组工具和其中当前起作用的一个，触摸事件交给当前工具。
 */
public class KJViewerToolPool {
    private final IDocument doc;
    private IKJViewerTool[] tools = new IKJViewerTool[0];
    private IKJViewerTool activeTool;

    public KJViewerToolPool(IDocument doc) {
        this.doc = doc;
    }

    public void init(IKJViewerTool[] tools, int activeIndex) {
        clear();
        this.tools = tools;
        for (IKJViewerTool t : tools)
            t.onCreate(doc);
        if (activeIndex >= 0 && activeIndex < tools.length)
            setActiveTool(tools[activeIndex]);
    }

    public int size() {
        return tools.length;
    }

    public IKJViewerTool get(int i) {
        return tools[i];
    }

    public IKJViewerTool findByName(String name) {
        if (name == null)
            return null;
        for (IKJViewerTool t : tools) {
            if (name.equalsIgnoreCase(t.getName().toString()))
                return t;
        }
        return null;
    }

    public IKJViewerTool getActiveTool() {
        return activeTool;
    }

    public void setActiveTool(IKJViewerTool tool) {
        if (tool == activeTool)
            return;
        if (activeTool != null)
            activeTool.onDeactive();
        activeTool = tool;
        if (activeTool != null)
            activeTool.onActive();
    }

    public void clear() {
        setActiveTool(null);
        tools = new IKJViewerTool[0];
    }

    public boolean onPointDown(int id, int x, int y) {
        return activeTool != null && activeTool.onPointDown(id, x, y);
    }

    public boolean onPointMove(int id, int x, int y) {
        return activeTool != null && activeTool.onPointMove(id, x, y);
    }

    public boolean onPointUp(int id, int x, int y) {
        return activeTool != null && activeTool.onPointUp(id, x, y);
    }

    public boolean onPoint2Down(int id, int x1, int y1, int x2, int y2) {
        return activeTool != null && activeTool.onPoint2Down(id, x1, y1, x2, y2);
    }

    public boolean onPoint2Move(int id, int x1, int y1, int x2, int y2) {
        return activeTool != null && activeTool.onPoint2Move(id, x1, y1, x2, y2);
    }

    public boolean onPoint2Up(int id, int x1, int y1, int x2, int y2) {
        return activeTool != null && activeTool.onPoint2Up(id, x1, y1, x2, y2);
    }
}
