package com.torsaza.framework.model.viewer;

/**
 * 打开文件失败事件参数：文件路径。
 */
public class KJViewerOpenFileFailedEventArgs extends KJViewerEventArgs {
    public String path;

    public KJViewerOpenFileFailedEventArgs(String path, KJViewer viewer) {
        super(viewer);
        this.path = path;
    }
}
