package com.torsaza.framework.os.android.listener;

/**
 * 图片下载的结果：onSucceed(本地文件路径，下载失败时为 null)，onFailed。
 */
public interface ImgDownloadListener {
    void onSucceed(String filePath);

    void onFailed();
}
