package com.torsaza.framework.model.file.format.online;

import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;

/**
 * 书籍信息（NBSBookInfo）与在线书（OnlineResource）之间的转换，以及书名转成可作文件名的形式。
 */
public class OnlineResourceFactory {

    // 书籍信息中的卷成为同序号的章节，章节数为 volumeCount（不少于已有的卷）
    public static OnlineResource getOnlineResource(NBSBookInfo info) {
        if (info == null)
            return null;
        OnlineResource res = new OnlineResource();
        res.id = info.id;
        res.name = checkBookName(info.name);
        res.cprs = info.cprs;
        res.coverUrl = info.coverUrl;
        res.supportEntireDownload = info.supportEntireDownload;
        res.woid = info.woid;
        res.heid = info.heid;
        res.cheid = info.cheid;
        res.cwoid = info.cwoid;
        res.cwochid = info.cwochid;
        res.wrvd = info.wrvd;
        res.itemTimestamp = info.itemTimestamp;
        res.UnitAmountType = info.UnitAmountType;
        res.setItemCount(info.volumeCount);
        if (info.vols != null) {
            for (Object o : info.vols) {
                NBSBookVolume vol = (NBSBookVolume) o;
                OnlineResourceItem item = new OnlineResourceItem(vol.id, vol.index, vol.purchaseType, vol.name);
                item.extName = vol.extName;
                res.setItem(vol.index, item);
            }
        }
        return res;
    }

    public static NBSBookInfo creatNBSBookInfo(OnlineResource res) {
        if (res == null)
            return null;
        NBSBookInfo info = new NBSBookInfo();
        info.id = res.id;
        info.name = res.name;
        info.cprs = res.cprs;
        info.coverUrl = res.coverUrl;
        info.supportEntireDownload = res.supportEntireDownload;
        info.woid = res.woid;
        info.heid = res.heid;
        info.cheid = res.cheid;
        info.cwoid = res.cwoid;
        info.cwochid = res.cwochid;
        info.wrvd = res.wrvd;
        info.itemTimestamp = res.itemTimestamp;
        info.UnitAmountType = res.UnitAmountType;
        info.volumeCount = res.getItemCount();
        info.vols = new NBSBookVolumeSet();
        for (int i = 0; i < res.getItemCount(); i++) {
            OnlineResourceItem item = res.getItem(i);
            if (item == null)
                continue;
            NBSBookVolume vol = new NBSBookVolume();
            vol.id = item.id;
            vol.index = item.index;
            vol.name = item.title;
            vol.purchaseType = item.purchaseType;
            vol.extName = item.extName;
            info.vols.add(vol);
        }
        return info;
    }

    // 文件名中不允许的字符换成相似的全角字符
    public static String checkBookName(String bookName) {
        if (bookName == null)
            return null;
        char[] chars = {'\\', '/', ':', '*', '?', '"', '<', '>', '|'};
        char[] rep = {'＼', '／', '：', '＊', '？', '〃', '〈', '〉', '｜'};
        for (int i = 0; i < chars.length; i++)
            bookName = bookName.replace(chars[i], rep[i]);
        return bookName;
    }
}
