package com.torsaza.framework.model.viewer.config;

/**
 * 离线阅读状态（阅读框架的离线按钮设置）。
 */
public class OfflineModeSetting {
    public boolean isoffline = false;
    public boolean isinlineBook = false;
}
