package com.torsaza.framework.model.viewer;

import java.util.ArrayList;

/**
 * 一个文本文件中的超链接列表。
 */
public class HyperLinks extends ArrayList<HyperLink> {
    private static final long serialVersionUID = 1L;

    public HyperLink intersect(long pos) {
        for (HyperLink l : this) {
            if (l.in(pos))
                return l;
        }
        return null;
    }

    public HyperLink findByName(String name) {
        if (name == null)
            return null;
        for (HyperLink l : this) {
            if (name.equals(l.name))
                return l;
        }
        return null;
    }
}
