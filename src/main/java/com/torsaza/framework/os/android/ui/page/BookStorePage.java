package com.torsaza.framework.os.android.ui.page;

import android.app.Activity;
import android.view.View;

import com.torsaza.framework.hd.Home2Activity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;

/**
 * The book city tab of the home screen: a WapView showing the store's home page
 * (NBSConstant.URL_BOOK_STORE with the login parameters, from NBSApi.getHomeUrl), loaded when the
 * tab is first chosen. curSelIndex is the tab chosen through pressOnClick (0 store, 1 user centre;
 * choosing the user centre refreshes its data).
 */
public class BookStorePage {

    public static boolean[] wapViewIsEmpty = new boolean[]{true, true, true, true};
    public static boolean[] wapErrorIsShow = new boolean[]{false, false, false, false};

    public int curSelIndex = 0;

    private final Activity activity;
    // 书城页要求修改用户资料时调用
    private final NBSApiCallback onUserInfo;
    private WapView wapView;

    public BookStorePage(Activity activity, NBSApiCallback onUserInfo) {
        this.activity = activity;
        this.onUserInfo = onUserInfo;
    }

    public WapView getWapView(int index) {
        return index == 0 ? wapView : null;
    }

    public View getWapPage(int index) {
        if (wapView == null) {
            wapView = new WapView(activity);
            wapView.getWebView().addJavascriptInterface(new JSCatch(activity), "tkr");
            wapView.setUserAgent("com.torsaza.framework");
        }
        return wapView;
    }

    public void pressOnClick(int index) {
        curSelIndex = index;
        if (index == 0 && wapViewIsEmpty[0]) {
            loadWapPage();
        } else if (index == 1 && activity instanceof Home2Activity) {
            // 用户中心页：从服务器取回用户资料与余额
            ((Home2Activity) activity).refreshUserCenter();
        }
    }

    // 打开书城首页（带登录参数）
    public void loadWapPage() {
        getWapPage(0);
        String url = ApplicationInfo.nbsApi.getHomeUrl(activity);
        wapView.setHome(url, null, null);
        wapView.openWAP(url, null, null);
        wapViewIsEmpty[0] = false;
        wapErrorIsShow[0] = false;
    }

    public void loadmianStore() {
        ApplicationInfo.loadingBookstore = true;
        loadWapPage();
    }

    public void refresh() {
        refresh(true);
    }

    // 重新载入书城页；reload 为 false 时只在已打开过时重载
    public void refresh(boolean reload) {
        if (wapViewIsEmpty[0]) {
            if (reload) {
                loadWapPage();
            }
        } else if (wapView == null) {
            loadWapPage();
        } else {
            wapView.getWebView().reload();
        }
    }
}
