package com.torsaza.framework.model.file.format.online;

import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;

/**
 * 在线书章节加载状态的接收者（阅读器）。
 */
public interface IViewerCallback {
    void waitting();

    void dataLoadFailed(NBSBookInfo info, int state);

    void needPay(NBSBookInfo info, NBSChapterBatchPayInfo payInfo);

    void updateView(String filePath);
}
