package com.torsaza.framework.os.android.thirdpartyreader.util;

import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.IViewerCallback;
import com.torsaza.framework.model.viewer.KJViewerCallback;
import com.torsaza.framework.os.android.model.data.HeBookContent;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSBookVolume;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;

/**
 * 阅读器打开还没有缓存的第三方书（cprs 3）：按阅读来源（1 沃阅读、2 和阅读）取要读的那一章
 * （当前书的 vols 第 0 项）存入缓存，取到后通知阅读器打开（updateView），取不到时 dataLoadFailed。
 */
public class ThridBookInfoManager {
    private static ThridBookInfoManager instance;

    public static synchronized ThridBookInfoManager getInstance() {
        if (instance == null) {
            instance = new ThridBookInfoManager();
        }
        return instance;
    }

    public void setViewerCallBack(BookInfoManager bookManager, KJViewerCallback viewerCallback) {
        final IViewerCallback callback = viewerCallback;
        final NBSBookInfo bookInfo = bookManager.getCurrentBookInfo();
        if (bookInfo == null || bookInfo.vols == null || bookInfo.vols.size() == 0) {
            callback.dataLoadFailed(bookInfo, BookInfoManager.DATA_LOAD_STATE_FAILED_LOAD_DATA);
            return;
        }
        final NBSBookVolume volume = bookInfo.vols.get(0);
        callback.waitting();
        if (ThridPartyStaticManger.getReaderFlag() == 1) {
            ChareCenterWoReaderManger.getInstance().downWoReaderFirstBook(volume.index, bookInfo, volume,
                    new NBSApiCallback() {
                        @Override
                        public void onFinished(Object result) {
                            if (result != null) {
                                callback.updateView(BookInfoManager.filePath);
                            } else {
                                callback.dataLoadFailed(bookInfo, BookInfoManager.DATA_LOAD_STATE_FAILED_LOAD_DATA);
                            }
                        }
                    });
        } else {
            ChareCenterHeReaderManger.getInstance().downHeReaderFirstBookPage(volume.index, bookInfo, volume,
                    new NBSApiCallback() {
                        @Override
                        public void onFinished(Object result) {
                            if (result instanceof HeBookContent && ((HeBookContent) result).getContent() != null) {
                                callback.updateView(BookInfoManager.filePath);
                            } else {
                                callback.dataLoadFailed(bookInfo, BookInfoManager.DATA_LOAD_STATE_FAILED_LOAD_DATA);
                            }
                        }
                    });
        }
    }
}
