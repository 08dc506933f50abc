package com.torsaza.framework.os.android.model.data;

import java.util.List;

/**
 * 沃阅读目录的一卷：卷下的章节信息。
 */
public class ChapterLstModel {
    private List<CharpterInfoModel> charpterinfo;

    public List<CharpterInfoModel> getCharpterinfo() {
        return charpterinfo;
    }
}
