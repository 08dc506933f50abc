package com.torsaza.framework.os.android.util;

import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.model.nbs.NBSUserInfo;
import com.torsaza.framework.os.android.net.util.SignInInfo;

import com.torsaza.framework.os.android.net.recharge.PayChannal;

import java.util.ArrayList;
import java.util.List;

// 程序运行中共用的状态：当前用户资料、云书架列表、分享签到信息。
public class AppManager {

    public static AppManager instance = new AppManager();

    private NBSUserInfo userInfo;
    private List<BookNetMark> cloudBookList = new ArrayList<BookNetMark>();
    private SignInInfo signInfo;
    // 用户资料已在资料页改过（个人中心据此刷新）
    public boolean isUserInfoChange = false;
    // 首页当前的页（0 书架，1 书城，2 个人中心）；从搜索页回来时回到书架；用户资料需重新读取
    public int currentPage = 0;
    public boolean isFromSearchWapActivity = false;
    public boolean isNeedReloadUserInfo = false;
    // 账户信息页（User/UserAccountInfo）回到前台时需重新加载
    public boolean isNeedReloadUserAcount = false;

    // 云书架一天同步一次：今天还没同步过时为 true（并记下今天）
    public boolean checkNeedRefresh(android.content.Context context) {
        android.content.SharedPreferences sp = context.getSharedPreferences("app_manager", android.content.Context.MODE_PRIVATE);
        String today = StringUtil.getCurrentDate();
        if (today.equals(sp.getString("shelf_refresh_date", ""))) {
            return false;
        }
        sp.edit().putString("shelf_refresh_date", today).apply();
        return true;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public static AppManager getInstance() {
        return instance;
    }

    // 客户端自己能走的短信支付渠道（与 getpayconfig 的渠道比对；空表时按 SIM 运营商默认渠道）；RDO 渠道需打开 selectRDOPay
    private ArrayList<PayChannal> payChannelList = new ArrayList<PayChannal>();
    public static boolean selectRDOPay = false;

    public ArrayList<PayChannal> getPayChannelList() {
        return payChannelList;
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

    public void setSignInfo(SignInInfo info) {
        signInfo = info;
    }
    // 翻页工具是仿真（拖动）模式
    private boolean paperMode;
    // 章节购买对话框正在显示（朗读恢复时据此处理）
    private boolean chapterDlgShow;
    // 阅读页退出时应结束（不回到阅读页）
    public boolean isNeedFinishBookView = false;
    // 广告页已统计过一次展示
    public boolean isValidate = false;

    public boolean getPaperMode() {
        return paperMode;
    }

    public void setPaperMode(boolean paperMode) {
        this.paperMode = paperMode;
    }

    public boolean isChapterDlgShow() {
        return chapterDlgShow;
    }

    public void setChapterDlgShow(boolean show) {
        chapterDlgShow = show;
    }
}
