package com.torsaza.framework.model.viewer;

/**
 * 查找过程中的取消标志。
 */
public class SearchCallback {
    private volatile boolean cancel;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel() {
        this.cancel = true;
    }
}
