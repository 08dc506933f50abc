package com.torsaza.framework.model.viewer;

import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.util.StringUtil;

/**
 * 云书架上的一本书（网络书签）：服务器返回的书籍与阅读进度信息，以及对应的本地阅读记录 Url。
 */
public class BookNetMark {
    public BookUrl Url = new BookUrl();

    public long recodId;               // bsid 书签标识
    public long book_identity;         // bkid
    public String online_book_type;    // obt
    public String front_image_url;     // fm
    public String last_read_bookmark;  // lrbk-1 最后阅读章节
    public String book_name;           // bn
    public String last_read_time;      // lrt
    public float last_read_percent;    // lrpt
    public long last_read_position;    // lrp
    public String last_read_content;   // lrc
    public String group_name;          // gpn
    public int is_lock;                // islk
    public String volume_update_time;  // vlut
    public String timeStamp;           // now
    public long cprs;
    public long moid;
    public String woid;
    public String heid;
    public String cheid;
    public String cwoid;
    public String cwochid;
    public String iswr = "0";
    public String wrvd;
    public String vct;
    public String uat;
    public String vn;
    public String vid;
    public String es;
    public String lvn;
    public String oid;
    public String isc;
    public long dput;
    public int downCount;
    public int readeraccess;

    // 由云书架信息生成本地阅读记录：在线书路径为 用户书架目录/书名.kot|最后阅读章节（阅读器打开、缓存这本书的路径）
    public void creatBookUrl() {
        Url.url = KJFileUrl.makePath(StorageService.USER_BOOKSHELF_DIR + "/" + book_name + ".kot", last_read_bookmark);
        Url.netBookId = book_identity;
        Url.netRecodId = recodId;
        Url.lastReadDate = last_read_time;
        Url.lastReadBmc = new BookmarkWithContent(last_read_position, last_read_content == null ? "" : last_read_content);
        Url.lastReadBmc.percent = last_read_percent;
        Url.vct = vct;
        Url.cprs = cprs;
        Url.moid = moid;
    }

    // 由书签信息得到书籍信息（打开、购买章节时用）；vols 中是最后阅读的一章（vid、vn、oid）
    public NBSBookInfo creatNBSBookInfo() {
        NBSBookInfo info = new NBSBookInfo();
        info.id = Long.toString(book_identity);
        info.name = book_name;
        info.coverUrl = front_image_url;
        info.es = es;
        info.cprs = (int) cprs;
        info.wrvd = wrvd;
        info.woid = woid;
        info.heid = heid;
        info.cheid = cheid;
        info.cwoid = cwoid;
        info.cwochid = cwochid;
        info.UnitAmountType = uat;
        info.itemTimestamp = volume_update_time;
        info.supportEntireDownload = "1".equals(iswr);
        if (StringUtil.isNumeric(vct))
            info.volumeCount = Integer.parseInt(vct);
        info.vols = new NBSBookVolumeSet();
        if (StringUtil.isNumeric(oid)) {
            NBSBookVolume vol = new NBSBookVolume();
            vol.id = vid;
            vol.name = vn;
            vol.index = Integer.parseInt(oid);
            info.vols.add(vol);
        }
        return info;
    }
}
