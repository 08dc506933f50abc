package com.torsaza.framework.model.file.format.pic;

/**
 * 图片集（目录中的图片或 CBZ 压缩包）：图片数、名称和数据。
 */
public interface IKJPicFile {
    int getPicCount();

    String getPicName(int index);

    byte[] getPicData(int index);
}
