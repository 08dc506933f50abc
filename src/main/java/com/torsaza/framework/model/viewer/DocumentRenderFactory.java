package com.torsaza.framework.model.viewer;

import android.util.SparseArray;

/**
 * 按文档类型（1 文本，2 HTML，3 图片，4 EPUB）登记和取得绘制器。
 */
public class DocumentRenderFactory {
    private static final SparseArray<IDocumentRender> renders = new SparseArray<IDocumentRender>();

    public static void registerRender(int docType, IDocumentRender render) {
        synchronized (renders) {
            renders.put(docType, render);
        }
    }

    public static void unregisterRender(int docType) {
        synchronized (renders) {
            renders.remove(docType);
        }
    }

    public static IDocumentRender createRender(int docType) {
        synchronized (renders) {
            return renders.get(docType);
        }
    }
}
