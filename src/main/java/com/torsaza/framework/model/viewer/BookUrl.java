package com.torsaza.framework.model.viewer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 阅读记录的一项：文件路径、最后阅读位置与时间、网络书籍信息。
 */
public class BookUrl {
    public long id;
    public long bookId;
    public String url;
    public BookmarkWithContent lastReadBmc;
    public String lastReadDate;
    public long netBookId;
    public long netRecodId = -1;
    public boolean isUpdated;
    public boolean isNeedUpload;
    public boolean isCanOfflineRead;
    public String vct;
    public long cprs;
    public long moid;
    public SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    public BookUrl() {
    }

    // 新加入的书：还没有阅读位置（保存时 StorageService 读 lastReadBmc 的位置、内容与进度）
    public BookUrl(String url) {
        this.url = url;
        this.lastReadBmc = new BookmarkWithContent();
    }

    public void initTime() {
        lastReadDate = formatter.format(new Date());
    }

    public boolean isValid() {
        return id > 0;
    }
}
