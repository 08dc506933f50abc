package com.torsaza.framework.model.file.format.online;

import com.torsaza.framework.model.file.InnerFileInfo;

/**
 * 在线书的一章：章节 id、序号（从 0 起）、收费类型、阅读密钥、缓存标志与期限，以及已下载的正文字节（content）。
 */
public class OnlineResourceItem extends InnerFileInfo {
    private static final long serialVersionUID = 1L;

    public String id;
    public int index;
    public int purchaseType;
    public String extName;
    public String key;
    public int flag;
    public String dateTime;
    public byte[] content;
    private int downLoadState;

    public OnlineResourceItem() {
    }

    public OnlineResourceItem(String id, int index, int purchaseType, String name) {
        init(id, index, purchaseType, name);
    }

    public void init(String id, int index, int purchaseType, String name) {
        this.id = id;
        this.index = index;
        this.purchaseType = purchaseType;
        this.title = name;
        this.innerFilePath = Integer.toString(index);
        this.isLeafNode = true;
    }

    public boolean isInvalid() {
        return id == null || index < 0;
    }

    public boolean hasFull() {
        return content != null;
    }

    public boolean isCached() {
        return content != null;
    }

    // purchaseType 为服务器的 isc + 1：1 免费，2 收费（0 为未知，如由书签建的章节）
    public boolean isFree() {
        return purchaseType != 2;
    }

    public boolean hasKey() {
        return key != null && key.length() > 0;
    }

    // 直接载入正文缓存（第三方书的章节正文）
    public void setCache(byte[] data) {
        this.content = data;
    }

    public void setKey(String key) {
        this.key = key;
    }

    // 1 为正在下载
    public int getDownLoadState() {
        return downLoadState;
    }

    public void setDownLoadState(int state) {
        downLoadState = state;
    }
}
