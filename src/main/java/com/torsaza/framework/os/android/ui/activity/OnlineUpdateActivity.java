/*
 * Runs the online-update screen: it shows the new version's name, date, size and HTML release
 * notes, downloads the package on request, shows download progress and installs the APK when the
 * download succeeds. The singleton OnlineUpdateVerionManager does the checking and downloading and
 * reports back through the OnlineUpdateCallback methods (waiting, updateView) and through messages
 * on the handler that initContentView creates. Download progress also comes back through that
 * handler, as negative message codes. The verInfo field is shared state: only updateView sets it,
 * and initDownload reads it.
 */
package com.torsaza.framework.os.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.OnlineUpdateCallback;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;

public final class OnlineUpdateActivity
        extends BaseActivity
        implements
        View.OnClickListener,
        AndroidUtil.IDownloadProgressObserver,
        Handler.Callback,
        OnlineUpdateCallback {

    /**
     * Key under which the shown version info is written to the saved-instance Bundle.
     */
    public static final String INPUT_PARAM_VERINFO = "IP_VERINFO";

    /**
     * Built on the main looper with this activity as its callback, and handed to the manager so
     * that result codes and progress arrive in handleMessage.
     */
    private Handler handler = null;

    // 界面UI组件
    private TextView appName;
    // 日期和大小
    private TextView updateSummary;
    // 新版本信息
    private WebView updateContent;
    // 更新、退出
    private Button update;
    private Button cancel;
    // 版本信息
    private OnlineUpdateVersionInfo verInfo;
    // 更新进度条
    private WapView.WAPProgressBar progress;
    // 等待对话框
    private WaitDialog dialog;

    public OnlineUpdateActivity() {
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when no version info has arrived yet.
        if (verInfo != null) {
            outState.putSerializable(INPUT_PARAM_VERINFO, verInfo);
        }
    }

    /*
     * 如果trigger_download_entry==1且已有版本信息，则直接显示该版本信息；
     * 否则重新检查更新。
     */
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        super.initContentView(savedInstanceState);
        // Must exist before preLoadData below, which receives this handler.
        handler = new Handler(getMainLooper(), this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup dialogView = (ViewGroup) inflater.inflate(R.layout.online_update_dlg, null);
        setContentView(dialogView);
        this.setProgressBarVisibility(false);

        progress = new WapView.WAPProgressBar(this, null);
        // Index 0 puts the progress bar above every inflated child, at full width.
        dialogView.addView(progress, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        appName = (TextView) findViewById(R.id.update_app_name);
        updateSummary = (TextView) findViewById(R.id.update_date);
        updateContent = (WebView) findViewById(R.id.update_info);
        updateContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        update = (Button) findViewById(R.id.update);
        cancel = (Button) findViewById(R.id.cancel);
        update.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Reuses version info the manager already holds when trigger_download_entry is 1, instead
        // of running another check.
        if (OnlineUpdateVerionManager.getInstance().trigger_download_entry == 1
                && OnlineUpdateVerionManager.getInstance().verInfo != null) {
            // 已有版本信息，直接显示
            OnlineUpdateVerionManager.getInstance().preLoadData(handler, this);
            updateView(OnlineUpdateVerionManager.getInstance().verInfo);
        } else {
            // Starts a fresh check, then registers this activity so that waiting and updateView
            // are called back with the result.
            OnlineUpdateVerionManager.getInstance().check(this, ApplicationInfo.setting, 2);
            OnlineUpdateVerionManager.getInstance().preLoadData(handler, this);
            // 设置视图回调为当前界面
            OnlineUpdateVerionManager.getInstance().setViewCallback(this);
            OnlineUpdateVerionManager.getInstance().setViewStatus(2);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                if (dialog != null && dialog.isShowing()) {
                    dialog.hide();
                    dialog = null;
                }
                // Closes the screen with RESULT_CANCELED whether or not a download is running.
                finished(RESULT_CANCELED);
                break;
            case R.id.update:
                // 无网络 是否打开网络？
                if (!AndroidHardware.networkIsAvailable(this)) {
                    ApplicationInfo.youNeedToOpenNet(this);
                    // Stops here without starting a download when there is no network.
                    break;
                }
                // 开始下载新版本
                OnlineUpdateVerionManager.getInstance().downLoad(new NBSApiCallback() {
                    public void onFinished(Object data) {
                        initDownload();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns an Intent with an empty extras Bundle carrying the given result code, then closes
     * the activity.
     */
    private void finished(int resultCode) {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent();
        mIntent.putExtras(bundle);
        setResult(resultCode, mIntent);
        super.finish();
    }

    private void initDownload() {
        if (verInfo == null || verInfo.downloadUrl == null) {
            return;
        }

        ToastHelper.show(this, "开始版本升级，请耐心等待...");
        progress.setProgress(0);
        progress.show();
        // Both buttons stay disabled until handleMessage receives result 0 or 1.
        update.setEnabled(false);
        cancel.setEnabled(false);
    }


    @Override
    public void onProgress(final int curPos, final int totalLength) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The ratio is computed in float, so 512 of 2048 bytes gives 0.25 × 100 = 25.
                int pos = (int) (((float) curPos / (float) totalLength) * 100);
                // A value of 0 is never sent. Progress is negated so it cannot clash with the
                // result codes 0, 1 and 2.
                if (pos > 0) {
                    // 以负数消息传递下载进度
                    handler.sendEmptyMessage(-pos);
                }
            }
        });
    }

    /**
     * Result 1 means the download succeeded. The screen is finished first and then the installer
     * is launched on the saved APK path.
     */
    private void installAPK(int result) {
        if (result == 1) {
            finished(RESULT_OK);
            AndroidUtil.installAPK(this, OnlineUpdateVerionManager.getInstance().getApkSavePath());
        } else {
            finished(RESULT_CANCELED);
        }
    }

    @Override
    public void waiting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // One WaitDialog is created and then reused by later calls, until cancel or the
                // not-found path clears it.
                if (dialog == null) {
                    dialog = new WaitDialog(OnlineUpdateActivity.this, 2000, true);
                    dialog.setMessage("检查更新中，请稍后...");
                }
                dialog.show();
            }
        });
    }

    @Override
    public void updateView(final OnlineUpdateVersionInfo versionInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The waiting dialog is hidden even when no version info came back.
                if (dialog != null) {
                    dialog.hide();
                }

                verInfo = versionInfo;

                // A null argument still overwrites verInfo, so a later update press will not start
                // initDownload's UI.
                if (verInfo == null) {
                    return;
                }

                appName.setText("检测到新版本" + verInfo.appVerName);
                updateSummary.setText("更新日期：" + verInfo.updateDate + "    大小：" + verInfo.fileSize);
                // The release notes are rendered as HTML in UTF-8, with empty base and history
                // URLs.
                updateContent.loadDataWithBaseURL("", verInfo.whatNew, "text/html", "utf-8", "");
            }
        });
    }

    @Override
    public boolean handleMessage(final Message msg) {
        // Code 1 means success and 0 means failure, both ending the download. Code 2 means no new
        // version. Negative codes carry progress percentages.
        switch (msg.what) {
            case 1:
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.hide();
                        update.setEnabled(true);
                        cancel.setEnabled(true);
                        // msg.what is 0 or 1 here, and it picks between cancel and install.
                        installAPK(msg.what);
                    }
                });
                break;
            case 2:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Waits 1500 ms before closing the wait dialog and reporting that no new
                        // version was found.
                        handler.postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.hide();
                                            dialog = null;
                                        }

                                        updateSummary.setText(getResources().getString(R.string.not_found_new_version));
                                        update.setEnabled(false);
                                        // Disables the update button and recolours it, so it is
                                        // clear that nothing can be installed.
                                        update.setBackgroundColor(getResources().getColor(R.color.item_down_color));
                                        ToastHelper.show(OnlineUpdateActivity.this, R.string.not_found_new_version);
                                    }
                                }, 1500);
                    }
                });
            default:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Negating the code restores the percentage, so -25 sets the bar to 25.
                        if (msg.what < 0) {
                            progress.setProgress(-msg.what);
                        }
                    }
                });
                break;
        }
        // Every message is reported as handled.
        return true;
    }

}
