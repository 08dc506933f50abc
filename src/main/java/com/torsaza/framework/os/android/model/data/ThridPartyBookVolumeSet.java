package com.torsaza.framework.os.android.model.data;

import com.torsaza.framework.os.android.model.nbs.NBSBookVolumeSet;

/**
 * 第三方（沃/和阅读）书的目录和收费章节数。
 */
public class ThridPartyBookVolumeSet {
    private NBSBookVolumeSet bookVolumList;
    private int num;

    public ThridPartyBookVolumeSet() {
    }

    public ThridPartyBookVolumeSet(NBSBookVolumeSet list, int num) {
        this.bookVolumList = list;
        this.num = num;
    }

    public NBSBookVolumeSet getBookVolumList() {
        return bookVolumList;
    }

    public void SetBookVolumLists(NBSBookVolumeSet list) {
        bookVolumList = list;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
