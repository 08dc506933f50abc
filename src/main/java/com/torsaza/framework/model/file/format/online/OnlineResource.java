package com.torsaza.framework.model.file.format.online;

import java.util.ArrayList;
import java.util.List;

/**
 * 一本在线书：书籍信息和按序号排列的章节（OnlineResourceItem，未取得的为 null）。
 */
public class OnlineResource {
    public String id;
    public String name;
    public int cprs;
    public String coverUrl;
    public boolean supportEntireDownload;
    public String woid;
    public String heid;
    public String cheid;
    public String cwoid;
    public String cwochid;
    public String wrvd;
    public String itemTimestamp;
    public String UnitAmountType;

    private final List<OnlineResourceItem> items = new ArrayList<OnlineResourceItem>();

    public synchronized int getItemCount() {
        return items.size();
    }

    public synchronized void setItemCount(int count) {
        while (items.size() < count)
            items.add(null);
        while (items.size() > count)
            items.remove(items.size() - 1);
    }

    public synchronized OnlineResourceItem getItem(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public synchronized void setItem(int index, OnlineResourceItem item) {
        if (index < 0)
            return;
        if (index >= items.size())
            setItemCount(index + 1);
        items.set(index, item);
    }

    public synchronized boolean hasItemInDownloading() {
        for (OnlineResourceItem item : items) {
            if (item != null && item.getDownLoadState() == 1)
                return true;
        }
        return false;
    }
}
