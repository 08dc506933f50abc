package com.torsaza.framework.model.viewer;

import java.util.ArrayList;

/**
 * 一个文件的批注列表。
 */
public class Annotations extends ArrayList<Annotation> {
    private static final long serialVersionUID = 1L;

    public Annotation intersect(long pos) {
        for (Annotation a : this) {
            if (a.in(pos))
                return a;
        }
        return null;
    }
}
