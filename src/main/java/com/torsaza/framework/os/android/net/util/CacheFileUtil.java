package com.torsaza.framework.os.android.net.util;

import com.torsaza.framework.model.file.format.online.KOCResourceSerializer;
import com.torsaza.framework.model.file.format.online.OnlineBookDataReqUtil;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 在线书章节下载：逐章向服务器取正文，存为单章缓存文件（KOCFileUtil 的单章路径），
 * 每章完成后通知监听者（onFinished(正文) 或 onFailed）。在调用 start 的线程上运行。
 */
public class CacheFileUtil {
    private NBSApiCallback listener;
    private String userName;
    private String bookId;
    private String bookName;
    private List<OnlineResourceItem> items = new ArrayList<OnlineResourceItem>();

    public void setCompleteListener(NBSApiCallback listener) {
        this.listener = listener;
    }

    public void setInital(String userName, String bookId, String bookName, List<OnlineResourceItem> items) {
        this.userName = userName;
        this.bookId = bookId;
        this.bookName = bookName;
        this.items = new ArrayList<OnlineResourceItem>(items);
    }

    public void start() {
        for (OnlineResourceItem item : items) {
            item.setDownLoadState(1);
            byte[] content = OnlineBookDataReqUtil.getInstance().queryResourceItemContent(item, bookId, false);
            boolean saved = content != null && save(item, content);
            item.setDownLoadState(0);
            NBSApiCallback l = listener;
            if (l == null)
                continue;
            if (saved) {
                l.onFinished(content);
            } else {
                l.onFailed(NBSError.fromErrCode(-100));
            }
        }
    }

    private boolean save(OnlineResourceItem item, byte[] content) {
        StorageService.getOnlineCacheDir();
        String path = StorageService.assureSingleChapterKocPath(userName, bookName, item.index);
        OnlineResourceItem copy = new OnlineResourceItem(item.id, item.index, item.purchaseType, item.title);
        copy.extName = item.extName;
        copy.key = item.key;
        copy.flag = item.flag;
        copy.dateTime = item.dateTime;
        copy.content = content;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return new KOCResourceSerializer().writeItem(out, copy);
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
    }
}
