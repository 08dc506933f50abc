package com.torsaza.framework.model.viewer.config;

import com.torsaza.framework.model.viewer.Rect;

/**
 * 阅读区：整个视图区域 area 和四边的页边距（pageHGap0 左，pageHGap1 右，pageVGap0 上，pageVGap1 下）。
 */
public class WorkArea {
    public Rect area = new Rect();
    public int pageHGap0 = 20;
    public int pageHGap1 = 20;
    public int pageVGap0 = 20;
    public int pageVGap1 = 20;

    public int width() {
        return area.right - area.left;
    }

    public int height() {
        return area.bottom - area.top;
    }

    /** 横向点击区：1 左三分之一，2 中间，3 右三分之一；在区域外为 0 */
    public int hitTestH(int x) {
        int w = width();
        if (w <= 0 || x < area.left || x >= area.right) {
            return 0;
        }
        return (x - area.left) * 3 / w + 1;
    }

    /** 纵向点击区：1 上三分之一，2 中间，3 下三分之一；在区域外为 0 */
    public int hitTestV(int y) {
        int h = height();
        if (h <= 0 || y < area.top || y >= area.bottom) {
            return 0;
        }
        return (y - area.top) * 3 / h + 1;
    }
}
