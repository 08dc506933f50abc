package com.torsaza.framework.model.viewer;

/**
 * 书籍表的一行：路径和最后一次阅读记录的 id。
 */
public class Book {
    public long id;
    public String path;
    public long lastUrlId;

    public boolean isValid() {
        return id > 0;
    }
}
