package com.torsaza.framework.os.android.util;

import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;

import java.util.List;

// 程序运行中共用的状态：当前用户资料、云书架列表。
public class AppManager {

    public static AppManager instance = new AppManager();

    private NBSUserInfo userInfo;
    private List<BookNetMark> cloudBookList;

    public static AppManager getInstance() {
        return instance;
    }

    public NBSUserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(NBSUserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public List<BookNetMark> getCloudBookList() {
        return cloudBookList;
    }

    public void setCloudBookList(List<BookNetMark> list) {
        cloudBookList = list;
    }
}
