package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.format.pic.IKJPicFile;

/**
 * 图片文档。
 */
public interface IPicDocument extends IDocument {
    float getZoomScale();

    IKJPicFile getIKJPicFile();
}
