package com.torsaza.framework.model.viewer;

/**
 * 上下文菜单信息：位置和命中的对象（如批注）。
 */
public class KJViewerContextInfo {
    public KJViewer viewer;
    public int x;
    public int y;
    public Object target;

    public KJViewerContextInfo(KJViewer viewer, int x, int y, Object target) {
        this.viewer = viewer;
        this.x = x;
        this.y = y;
        this.target = target;
    }
}
