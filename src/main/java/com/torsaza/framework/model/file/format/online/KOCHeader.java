package com.torsaza.framework.model.file.format.online;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线章节缓存文件（.koc）的头：用户名，以及每本书已缓存的章节序号。
 */
public class KOCHeader {
    public String userName;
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

    // 该书第 index 章是否在已缓存的章节中（目录页据此显示“已付费”）
    public boolean isRange(String bookId, int index) {
        return contains(bookId, index);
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

    // 是否已缓存 [min, max] 中的某一章
    public boolean isContainSameChapter(int min, int max) {
        for (List<Integer> list : chapters.values()) {
            for (int i : list) {
                if (i >= min && i <= max)
                    return true;
            }
        }
        return false;
    }
}
