package com.torsaza.framework.os.android.util;

import android.os.Handler;
import android.os.Looper;

import com.torsaza.framework.model.file.format.online.OnlineBookDataReqUtil;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.os.android.model.nbs.NBSError;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;

/**
 * 书城打开在线书前预取要读的那一章：在后台取章节正文（章节密钥已由收费检查取得），
 * 成功时章节的下载状态为 2，回调 onFinished(章节)；取不到时回调 onFailed。回调在主线程。
 */
public class CacheManager {
    private static CacheManager instance;
    private OnlineResource resource;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public void setOnlineResouce(OnlineResource res) {
        resource = res;
    }

    public void startCache(final int index, final INBSApiCallback callback) {
        final OnlineResource res = resource;
        new Thread() {
            @Override
            public void run() {
                final OnlineResourceItem item = res == null ? null : res.getItem(index);
                if (item != null && !item.isCached()) {
                    item.setDownLoadState(1);
                    byte[] data = OnlineBookDataReqUtil.getInstance().queryResourceItemContent(item, res.id, res.cprs == 2);
                    if (data != null) {
                        item.content = data;
                    }
                }
                if (item != null && item.isCached()) {
                    item.setDownLoadState(2);
                } else if (item != null) {
                    item.setDownLoadState(4);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (item != null && item.getDownLoadState() == 2) {
                            callback.onFinished(item);
                        } else {
                            callback.onFailed(NBSError.fromErrCode(0));
                        }
                    }
                });
            }
        }.start();
    }
}
