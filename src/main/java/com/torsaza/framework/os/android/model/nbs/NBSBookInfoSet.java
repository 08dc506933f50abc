package com.torsaza.framework.os.android.model.nbs;

import java.util.ArrayList;

// 书目列表（搜索、分类、收藏），pageIndex 为所属页。
public class NBSBookInfoSet extends ArrayList<NBSBookInfo> {

    public int pageIndex;

    public NBSBookInfoSet(int pageIndex) {
        this.pageIndex = pageIndex;
    }
}
