package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.KJFileUrl;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读历史：按时间排列的 BookUrl 列表，最近的在最前。
 */
public class ReadHistory {
    public static final int MAX_COUNT = 1000;

    public List<BookUrl> records = new ArrayList<BookUrl>();

    public int size() {
        return records.size();
    }

    public BookUrl get(int i) {
        return records.get(i);
    }

    public BookUrl remove(int i) {
        return records.remove(i);
    }

    public void clear() {
        records.clear();
    }

    public void add(BookUrl url) {
        add(url, false);
    }

    // 放到最前（toFirst）或最后；同一本书（复合文件按外层文件）的旧记录和超出上限的记录被移出并返回，由调用者从存储中删除
    public List<BookUrl> add(BookUrl url, boolean toFirst) {
        List<BookUrl> removed = new ArrayList<BookUrl>();
        for (int i = records.size() - 1; i >= 0; i--) {
            BookUrl old = records.get(i);
            if (old == url) {
                records.remove(i);
            } else if (old.url != null && url.url != null && path(old.url).equals(path(url.url))) {
                records.remove(i);
                removed.add(old);
            }
        }
        if (toFirst)
            records.add(0, url);
        else
            records.add(url);
        while (records.size() > MAX_COUNT)
            removed.add(records.remove(records.size() - 1));
        return removed;
    }

    public BookUrl getRecent() {
        return records.isEmpty() ? null : records.get(0);
    }

    // 同一本书：复合文件（在线书 KOT、ZIP）的内部路径不同也是同一路径
    private static String path(String url) {
        return KJFileUrl.parse(url).filePath;
    }

    public BookUrl find(BookUrl url) {
        if (url == null || url.url == null)
            return null;
        for (BookUrl u : records) {
            if (u.url != null && path(url.url).equals(path(u.url)))
                return u;
        }
        return null;
    }
}
