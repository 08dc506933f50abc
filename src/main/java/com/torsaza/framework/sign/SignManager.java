package com.torsaza.framework.sign;

import android.content.Context;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.data.NewComerTask;
import com.torsaza.framework.os.android.model.data.SignInfo;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.net.nbs.INBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallbackProxy;

import org.simple.eventbus.EventBus;

/**
 * 签到与新手任务的状态：从书城取回后保存在这里；签到状态变化时发出 "refreshSignData" 事件。
 */
public class SignManager {
    private static SignManager instance;

    // 签到页需重新加载（签到或任务状态变了）：WebBookListActivity 回到 User/Task 页时读并清除
    public boolean isNeedReloadSignPage = false;

    private SignInfo signInfo;
    private NewComerTask newComerTask;

    public static SignManager getInstance() {
        if (instance == null) {
            instance = new SignManager();
        }
        return instance;
    }

    public SignInfo getSignInfo() {
        return signInfo;
    }

    /** 打开签到中心（书城的 User/Task 页） */
    public void openSignCenter(Context context) {
        if (context instanceof android.app.Activity && ApplicationInfo.logined(context)) {
            com.torsaza.framework.os.android.ui.activity.WebBookListActivity.open((android.app.Activity) context,
                    ApplicationInfo.nbsApi.getSignUrl(context), null, null,
                    com.torsaza.framework.hd.R.string.recent_page_book_store);
        }
    }

    /** 取当前用户的签到状态 */
    public void getUserSignState(Context context) {
        ApplicationInfo.nbsApi.getUserSign(context, new NBSApiCallback() {
            @Override
            public void onFinished(Object result) {
                signInfo = (SignInfo) result;
                EventBus.getDefault().post(new BaseEventNew.Builder().withInt(1).build(), "refreshSignData");
            }
        }, null);
    }

    /** 取新手任务状态，结果也交给 callback（可为 null） */
    public void getNewComerTaskState(Context context, INBSApiCallback callback) {
        ApplicationInfo.nbsApi.getUserTask(context, new NBSApiCallbackProxy(callback) {
            @Override
            public void onFinished(Object result) {
                newComerTask = (NewComerTask) result;
                super.onFinished(result);
            }
        }, null);
    }
}
