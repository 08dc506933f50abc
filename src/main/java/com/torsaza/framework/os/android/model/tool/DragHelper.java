package com.torsaza.framework.os.android.model.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/**
 * The page-curl drag used by the drag tool: the geometry and drawing of DragHelperOld, made once
 * by init() and dropped by recycle().
 */
public final class DragHelper {
    private DragHelperOld impl;

    // called before each press: a helper left in Status_OnClick by the last tap is idle again
    public void init() {
        if (impl == null) {
            impl = new DragHelperOld(false);
        } else if (impl.getStatus() == DragHelperOld.Status_OnClick) {
            impl.resetStatus();
        }
    }

    public void recycle() {
        impl = null;
    }

    public boolean isIdle() {
        return impl == null || impl.isIdle();
    }

    public int getStatus() {
        return impl == null ? DragHelperOld.Status_Idle : impl.getStatus();
    }

    public void resetStatus() {
        if (impl != null) {
            impl.resetStatus();
        }
    }

    public int getAction() {
        return impl == null ? DragHelperOld.Action_None : impl.getAction();
    }

    public void recordPressTime() {
        init();
        impl.recordPressTime();
    }

    public boolean begin(float x, float y, int viewW, int viewH) {
        init();
        return impl.begin(x, y, viewW, viewH);
    }

    public boolean move(float x, float y, int viewW, int viewH) {
        init();
        return impl.move(x, y, viewW, viewH);
    }

    public boolean end(float x, float y, int viewW, int viewH) {
        init();
        return impl.end(x, y, viewW, viewH);
    }

    public void turnPage(int action, int viewW, int viewH) {
        init();
        impl.turnPage(action, viewW, viewH);
    }

    public void draw(Canvas canvas, Bitmap bmp, Bitmap rawBmp, int viewW, int viewH) {
        if (impl != null) {
            impl.draw(canvas, bmp, rawBmp, viewW, viewH);
        }
    }
}
