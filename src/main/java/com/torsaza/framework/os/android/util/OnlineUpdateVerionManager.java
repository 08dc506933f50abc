package com.torsaza.framework.os.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Xml;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.service.DownLoadAPKService;
import com.torsaza.framework.os.android.ui.activity.OnlineUpdateActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineUpdateVersionInfo;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Online update: reads the version file (XML, one element per OnlineUpdateVersionInfo field) from the
 * server, offers a newer version in OnlineUpdateActivity and downloads its APK with progress.
 * Messages to the update screen's handler: 1 download done, 0 download failed, 2 no new version.
 */
public class OnlineUpdateVerionManager {

    // 版本文件，在接口服务器下
    public static String VERSION_FILE = "soft/update.xml";

    private static OnlineUpdateVerionManager instance;

    // 1: OnlineUpdateActivity is opened for a version that a check has already found
    public int trigger_download_entry = 0;
    public OnlineUpdateVersionInfo verInfo;

    private Context appContext;
    private OnlineUpdateCallback viewCallback;
    private int viewStatus = 0;
    private Handler viewHandler;
    private AndroidUtil.IDownloadProgressObserver progressObserver;
    private Thread checkTask;
    private volatile boolean checking = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static OnlineUpdateVerionManager getInstance() {
        if (instance == null) {
            instance = new OnlineUpdateVerionManager();
        }
        return instance;
    }

    // The update menu item is usable while no check or download runs and the network is there.
    public boolean isReady(Context context) {
        return !checking && !DownLoadAPKService.isDowning() && AndroidHardware.networkIsAvailable(context);
    }

    /**
     * mode 2: asked by OnlineUpdateActivity, which shows the answer; other modes (3 = the reader's menu):
     * a newer version opens OnlineUpdateActivity, none is told in a toast.
     */
    public void check(final Context context, ViewerSetting setting, final int mode) {
        appContext = context.getApplicationContext();
        if (setting != null) {
            setting.updateSetting.lastUpdateTime = System.currentTimeMillis();
        }
        if (checking) {
            return;
        }
        checking = true;
        final int curVerCode = AndroidHardware.getVersionCode(context);
        checkTask = new Thread(new Runnable() {
            @Override
            public void run() {
                OnlineUpdateVersionInfo info = null;
                try {
                    info = readVersionFile(NBSConstant.URL_WEBSITE + VERSION_FILE);
                } catch (Exception e) {
                    MLog.e("OnlineUpdate", "check failed: " + e);
                }
                checking = false;
                if (Thread.currentThread().isInterrupted()) {
                    return;
                }
                final boolean failed = info == null;
                final boolean newer = info != null && info.isValid() && info.appVerCode > curVerCode;
                if (newer) {
                    verInfo = info;
                }
                final OnlineUpdateVersionInfo found = newer ? info : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        answer(context, mode, failed, found);
                    }
                });
            }
        });
        checkTask.start();
    }

    private void answer(Context context, int mode, boolean failed, OnlineUpdateVersionInfo found) {
        if (mode == 2) {
            if (found != null) {
                if (viewCallback != null) {
                    viewCallback.updateView(found);
                }
            } else if (failed) {
                if (viewCallback != null) {
                    viewCallback.updateView(null);
                }
                ToastHelper.show(appContext, R.string.update_check_failed);
            } else if (viewHandler != null) {
                viewHandler.sendEmptyMessage(2);
            }
            return;
        }
        if (found != null) {
            trigger_download_entry = 1;
            Intent intent = new Intent(context, OnlineUpdateActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            ToastHelper.show(appContext, failed ? R.string.update_check_failed : R.string.not_found_new_version);
        }
    }

    // Stops a running check (the home screen closes).
    public void removeCheckUpdateTask() {
        if (checkTask != null) {
            checkTask.interrupt();
            checkTask = null;
        }
        checking = false;
    }

    public void preLoadData(Handler handler, AndroidUtil.IDownloadProgressObserver observer) {
        viewHandler = handler;
        progressObserver = observer;
    }

    public void setViewCallback(OnlineUpdateCallback callback) {
        viewCallback = callback;
    }

    // 2: the update screen waits for the check (it shows its waiting dialog while the check runs)
    public void setViewStatus(int status) {
        viewStatus = status;
        if (viewStatus == 2 && checking && viewCallback != null) {
            viewCallback.waiting();
        }
    }

    public String getApkSavePath() {
        File dir = appContext == null ? null : appContext.getExternalFilesDir(null);
        if (dir == null && appContext != null) {
            dir = appContext.getFilesDir();
        }
        return new File(dir, "update.apk").getAbsolutePath();
    }

    /**
     * Starts downloading verInfo's APK: callback.onFinished(verInfo) at once, then progress to the
     * observer and 1 (done) or 0 (failed) to the update screen's handler.
     */
    public void downLoad(NBSApiCallback callback) {
        final OnlineUpdateVersionInfo info = verInfo;
        if (info == null || DownLoadAPKService.isDowning()) {
            return;
        }
        DownLoadAPKService.setDowning(true);
        if (callback != null) {
            callback.onFinished(info);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean ok = false;
                try {
                    ok = downloadTo(info.downloadUrl, new File(getApkSavePath()));
                } catch (Exception e) {
                    MLog.e("OnlineUpdate", "download failed: " + e);
                }
                DownLoadAPKService.setDowning(false);
                trigger_download_entry = 0;
                if (viewHandler != null) {
                    viewHandler.sendEmptyMessage(ok ? 1 : 0);
                }
            }
        }).start();
    }

    private boolean downloadTo(String url, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        if (conn.getResponseCode() != 200) {
            conn.disconnect();
            return false;
        }
        int total = conn.getContentLength();
        InputStream in = conn.getInputStream();
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int cur = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
                cur += n;
                if (progressObserver != null && total > 0) {
                    progressObserver.onProgress(cur, total);
                }
            }
        } finally {
            in.close();
            if (out != null) out.close();
            conn.disconnect();
        }
        return total <= 0 || file.length() == total;
    }

    // <update><appVerCode>..</appVerCode>...</update>: each element names a field of OnlineUpdateVersionInfo
    private static OnlineUpdateVersionInfo readVersionFile(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (conn.getResponseCode() != 200) {
            conn.disconnect();
            return null;
        }
        InputStream in = conn.getInputStream();
        try {
            OnlineUpdateVersionInfo info = new OnlineUpdateVersionInfo();
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                if (ev != XmlPullParser.START_TAG || parser.getDepth() != 2) {
                    continue;
                }
                String name = parser.getName();
                String value = parser.nextText().trim();
                try {
                    Field f = OnlineUpdateVersionInfo.class.getField(name);
                    if (f.getType() == int.class) {
                        f.setInt(info, Integer.parseInt(value));
                    } else {
                        f.set(info, value);
                    }
                } catch (NoSuchFieldException e) {
                    // an element the program does not know
                }
            }
            return info;
        } finally {
            in.close();
            conn.disconnect();
        }
    }
}
