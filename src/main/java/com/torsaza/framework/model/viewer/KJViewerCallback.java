package com.torsaza.framework.model.viewer;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.model.file.format.online.IViewerCallback;
import com.torsaza.framework.os.android.model.nbs.NBSBookInfo;
import com.torsaza.framework.os.android.model.nbs.NBSChapterBatchPayInfo;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;

/**
 * 在线书章节尚未加载时阅读器的回调：加载中显示等待框，加载完成后由阅读界面打开文件。
 */
public class KJViewerCallback implements IViewerCallback {
    private WaitDialog waitDialog;

    public WaitDialog getWaitDialog() {
        return waitDialog;
    }

    @Override
    public void waitting() {
        if (ApplicationInfo.torsazaApp == null)
            return;
        if (waitDialog == null)
            waitDialog = new WaitDialog(ApplicationInfo.torsazaApp, true);
        if (!waitDialog.isShowing())
            waitDialog.show();
    }

    private void hideWait() {
        if (waitDialog != null && waitDialog.isShowing())
            waitDialog.hide();
    }

    @Override
    public void dataLoadFailed(NBSBookInfo info, int state) {
        hideWait();
    }

    @Override
    public void needPay(NBSBookInfo info, NBSChapterBatchPayInfo payInfo) {
        hideWait();
    }

    @Override
    public void updateView(String filePath) {
        hideWait();
        if (ApplicationInfo.torsazaApp != null)
            ApplicationInfo.torsazaApp.updateKJViewer();
    }
}
