package com.torsaza.framework.os.android.model;

import java.util.ArrayList;

/**
 * 用户阅读历史列表（StorageService.loadUserReadHistory 的结果，最新的在前）。
 */
public class UserReadHistorySet extends ArrayList<UserReadHistory> {
    private static final long serialVersionUID = 1L;
}
