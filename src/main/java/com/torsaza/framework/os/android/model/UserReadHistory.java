package com.torsaza.framework.os.android.model;

/**
 * 用户阅读历史的一条记录：StorageService 的 USER_READ_HISTORY_TABLE 一行。
 */
public class UserReadHistory {
    public String bookName;
    public String bookVolume;
    /** 阅读日期（显示用） */
    public String readDate;
    /** 阅读时间（显示用） */
    public String readTime;
    public String netBookID;
}
