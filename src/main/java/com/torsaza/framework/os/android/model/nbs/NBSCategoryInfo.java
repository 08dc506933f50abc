package com.torsaza.framework.os.android.model.nbs;

// 书的分类或排行榜的一项：名称、首本书名、分类值、图标、书数。
public class NBSCategoryInfo {

    public String name;
    public String firstBookName;
    public String value;
    public String icon;
    public int bookCount;

    public NBSCategoryInfo(String name, String firstBookName, String value, String icon, int bookCount) {
        this.name = name;
        this.firstBookName = firstBookName;
        this.value = value;
        this.icon = icon;
        this.bookCount = bookCount;
    }
}
