package com.torsaza.framework.model.file.format.online;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.viewer.BookNetMark;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;

import java.util.ArrayList;
import java.util.List;

/**
 * 云书架同步后找出有新章节的书（服务器的卷数 vct 大于本地记录的），交给界面提示更新。
 */
public class CloudBookUpdateManager {
    private static final CloudBookUpdateManager instance = new CloudBookUpdateManager();

    public static CloudBookUpdateManager getInstance() {
        return instance;
    }

    public void setUpdateRequest(Context context, List<BookNetMark> marks, SyncUtil.OnSyscRefresh listener) {
        if (marks == null || listener == null || StorageService.instance() == null)
            return;
        String userName = ApplicationInfo.nbsApi.getUserName();
        List<BookNetMark> updated = new ArrayList<BookNetMark>();
        for (BookNetMark mark : marks) {
            BookNetMark local = StorageService.instance().getBookNetMark(userName, mark.book_identity);
            if (local != null && isNewer(mark.vct, local.vct))
                updated.add(mark);
        }
        if (!updated.isEmpty())
            listener.showUpdateDialog(updated);
    }

    private static boolean isNewer(String vct, String localVct) {
        try {
            return vct != null && localVct != null && Integer.parseInt(vct) > Integer.parseInt(localVct);
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
