package com.torsaza.framework.model.file;

import java.io.Serializable;

/**
 * 复合文件里的一个内部文件（章节）：标题、内部路径、目录层级。
 */
public class InnerFileInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String title;
    public String innerFilePath;
    public short nodeLevel;
    public boolean isLeafNode = true;
    public boolean isExpand;

    public InnerFileInfo() {
    }

    public InnerFileInfo(String title, String innerFilePath, short nodeLevel, boolean isLeafNode) {
        this.title = title;
        this.innerFilePath = innerFilePath;
        this.nodeLevel = nodeLevel;
        this.isLeafNode = isLeafNode;
    }
}
