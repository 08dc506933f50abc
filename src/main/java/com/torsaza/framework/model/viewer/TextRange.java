package com.torsaza.framework.model.viewer;

/**
 * 文字范围 [begin, end)，字节偏移。
 */
public class TextRange {
    public long begin;
    public long end;

    public TextRange(long begin, long end) {
        this.begin = begin;
        this.end = end;
    }

    public boolean in(long pos) {
        return pos >= begin && pos < end;
    }
}
