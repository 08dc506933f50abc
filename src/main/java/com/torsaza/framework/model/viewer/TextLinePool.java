package com.torsaza.framework.model.viewer;

import java.util.ArrayList;
import java.util.List;

/**
 * TextLine 对象池，减少翻页时的对象分配。
 */
public class TextLinePool {
    private static final int MAX_FREE = 200;
    private static final List<TextLine> free = new ArrayList<TextLine>();

    public static TextLine alloc() {
        synchronized (free) {
            if (!free.isEmpty()) {
                TextLine line = free.remove(free.size() - 1);
                line.init();
                return line;
            }
        }
        return new TextLine();
    }

    public static void free(TextLine line) {
        if (line == null)
            return;
        synchronized (free) {
            if (free.size() < MAX_FREE && !free.contains(line))
                free.add(line);
        }
    }

    public static void recycle() {
        synchronized (free) {
            free.clear();
        }
    }
}
