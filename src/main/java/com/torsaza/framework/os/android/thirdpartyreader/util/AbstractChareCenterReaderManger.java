package com.torsaza.framework.os.android.thirdpartyreader.util;

import com.google.gson.Gson;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;

/**
 * 沃/和阅读管理类的共同部分：存目录用的 Gson，和把目录里的一章变成阅读器的章节条目。
 */
public abstract class AbstractChareCenterReaderManger {
    protected Gson _gson = ThridPartyStaticManger.getGson();

    /** 第 index 章的章节条目：id、标题、收费类型取自 volume */
    public OnlineResourceItem getReaderResItem(int index, NBSBookVolume volume) {
        return new OnlineResourceItem(volume.id, index, volume.purchaseType, volume.name);
    }
}
