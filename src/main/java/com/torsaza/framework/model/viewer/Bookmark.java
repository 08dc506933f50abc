package com.torsaza.framework.model.viewer;

/**
 * 书签：文档中的一个位置（文本文件中为字节偏移）。
 */
public class Bookmark {
    public long txtPos;

    public Bookmark() {
    }

    public Bookmark(long pos) {
        this.txtPos = pos;
    }
}
