package com.torsaza.framework.model.viewer.config;

/**
 * 更新与书城相关的时间记录。
 */
public class UpdateSetting {
    public long lastUpdateTime = 0;
    public long shelfShowMode = 0;
    public long lastCheckNotificationTime = 0;
    public long lastEnterBookStoreTime = 0;
    public long lastUploadBookTime = 0;
}
