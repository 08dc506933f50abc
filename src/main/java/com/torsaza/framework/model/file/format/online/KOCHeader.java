package com.torsaza.framework.model.file.format.online;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线章节缓存文件（.koc）的头：每本书已缓存的章节序号。
 */
public class KOCHeader {
    public Map<String, List<Integer>> chapters = new HashMap<String, List<Integer>>();

    public void add(String bookId, int index) {
        List<Integer> list = chapters.get(bookId);
        if (list == null) {
            list = new ArrayList<Integer>();
            chapters.put(bookId, list);
        }
        if (!list.contains(index))
            list.add(index);
    }

    public boolean contains(String bookId, int index) {
        List<Integer> list = chapters.get(bookId);
        return list != null && list.contains(index);
    }

    // 最大的已缓存章节序号，没有时为 -1
    public int maxIndex(String bookId) {
        int max = -1;
        List<Integer> list = chapters.get(bookId);
        if (list != null) {
            for (int i : list)
                max = Math.max(max, i);
        }
        return max;
    }
}
