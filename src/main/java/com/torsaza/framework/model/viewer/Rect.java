package com.torsaza.framework.model.viewer;

/**
 * 矩形（左、上、右、下）。
 */
public class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
    }

    public Rect(Rect r) {
        init(r);
    }

    public Rect(int left, int top, int right, int bottom) {
        init(left, top, right, bottom);
    }

    public void init(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public void init(Rect r) {
        init(r.left, r.top, r.right, r.bottom);
    }

    public int width() {
        return right - left;
    }

    public int height() {
        return bottom - top;
    }

    public boolean isEmpty() {
        return right <= left || bottom <= top;
    }

    public void setEmpty() {
        left = top = right = bottom = 0;
    }

    // 合并为同时包含两者的矩形
    public void combine(Rect r) {
        if (r == null || r.isEmpty())
            return;
        if (isEmpty()) {
            init(r.left, r.top, r.right, r.bottom);
            return;
        }
        left = Math.min(left, r.left);
        top = Math.min(top, r.top);
        right = Math.max(right, r.right);
        bottom = Math.max(bottom, r.bottom);
    }

    public boolean ptInRect(int x, int y) {
        return x >= left && x < right && y >= top && y < bottom;
    }
}
