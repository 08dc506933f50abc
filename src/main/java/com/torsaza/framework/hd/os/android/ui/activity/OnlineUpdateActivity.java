/*
 * Shows a new-version screen built from a serialized VersionInfo, then gets the new APK either
 * through a market intent or by downloading it on a background thread. checkAndUpdate starts an
 * UpdateThread only when canUpdate allows. While the static updateThread is non-null, canUpdate
 * refuses every further check. The download thread reports through onProgress, which posts negated
 * percentages to UpdateHandler. The user's answer ends the activity through finishWithResult, and
 * choice 1 hands the cached APK at getApkPath to the installer.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.core.data.update.UpdateInfo;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.main.helper.AppConfig;
import com.torsaza.framework.hd.os.android.ui.uicontrols.WapView.WAPProgressBar;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.torsaza.framework.hd.os.android.util.ProgressListener;

public final class OnlineUpdateActivity extends BaseActivity implements View.OnClickListener, ProgressListener {

    /**
     * Static, so it is shared by all instances. It is set when startDownload begins a download,
     * and while non-null it blocks canUpdate.
     */
    static Thread updateThread = null;
    WAPProgressBar progressBar;
    VersionInfo versionInfo;
    Button updateButton;
    Button laterButton;
    Handler handler = new UpdateHandler(this);

    /**
     * The key matches the one restoreState and onSaveInstanceState use.
     */
    public static Bundle buildArguments(VersionInfo versionInfo) {
        Bundle args = new Bundle();
        args.putSerializable("IP_VERINFO", versionInfo);
        return args;
    }

    public static boolean checkAndUpdate(Activity activity, UpdateInfo update, boolean autoOpen) {
        if (canUpdate(activity)) {
            UpdateCallback updateCallback = new UpdateCallback(activity, autoOpen);
            new UpdateThread(update, activity, updateCallback).start();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns false for a null context, no cache path, no network, or a download thread already
     * held in updateThread.
     */
    public static boolean canUpdate(Context context) {
        if (context == null) {
            return false;
        }
        String apkPath = AppConfig.getCachePath(context);
        if (apkPath == null || !ActivityUtil.isNetworkAvailable(context) || updateThread != null) {
            return false;
        }
        return true;
    }

    /**
     * The result Intent carries an empty bundle. super.finish is called directly, bypassing any
     * finish override.
     */
    private void finishWithResult(int result) {
        Bundle b = new Bundle();
        Intent i = new Intent();
        i.putExtras(b);
        setResult(result, i);
        super.finish();
    }

    private void onUpdateChoice(int choice) {
        if (choice == 1) {
            // The result is set before install. finish only schedules closing, so the install call
            // still runs.
            finishWithResult(RESULT_OK);
            ActivityResultHelper.install(this, getApkPath());
        } else {
            finishWithResult(RESULT_CANCELED);
        }
    }

    private void openMarket() {
        try {
            // With no app able to handle the market URI, startActivity throws. The catch then
            // falls back to a direct download.
            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
            Intent fromMarket = new Intent();
            fromMarket.setAction(Intent.ACTION_VIEW);
            fromMarket.setData(marketUri);
            this.startActivity(fromMarket);
        } catch (Exception ex) {
            startDownload();
        } catch (Error err) {
            startDownload();
        }
    }

    private void openMarketForPackages() {
        if (versionInfo.packageNames != null && versionInfo.packageNames.length() > 0) {
            // Splits on "|". Empty entries such as the middle of "a||b" are skipped. Each
            // remaining name is tried as the market intent's target package, and the first that
            // starts ends the method. If all fail, or the list is empty, the method downloads
            // instead.
            String[] packages = versionInfo.packageNames.split("\\|");
            if (packages != null && packages.length > 0) {
                for (int i = 0; i < packages.length; i++) {
                    if (packages[i] != null && packages[i].length() != 0) {
                        try {
                            Uri marketUri = Uri.parse("market://details?id=" + getPackageName());
                            Intent fromMarket = new Intent();
                            fromMarket.setAction(Intent.ACTION_VIEW);
                            fromMarket.setData(marketUri);
                            fromMarket.setPackage(packages[i]);
                            this.startActivity(fromMarket);
                            return;
                        } catch (Error err) {
                            continue;
                        } catch (Exception ex) {
                            continue;
                        }
                    }
                }
            }
        }
        startDownload();
    }

    private void startDownload() {
        // Without an apkUrl nothing happens and the buttons stay enabled.
        if (versionInfo.apkUrl != null) {
            progressBar.setProgress(0);
            progressBar.show();
            // Disabling both buttons stops a second tap from starting another download while this
            // one runs.
            updateButton.setEnabled(false);
            laterButton.setEnabled(false);
            final String path = getApkPath();
            updateThread = new DownloadThread(this, path);
            updateThread.start();
            if (versionInfo.countUrl != null && versionInfo.countUrl.length() > 0) {
                new CountThread(OnlineUpdateActivity.this).start();
            }
        }
    }

    private String getApkPath() {
        String path = AppConfig.getCachePath(this);
        if (path != null) {
            // A fixed file name, so each download overwrites the previous APK.
            return path + "/TorsaZaAppUpdate.apk";
        } else {
            return "/TorsaZaAppUpdate.apk";
        }
    }

    final String getCountPath() {
        String path = AppConfig.getDataPath(this);
        if (path != null) {
            return path + "/count.htm";
        } else {
            return "/count.htm";
        }
    }

    @Override
    protected void restoreState(Bundle bundle) {
        // Assumes a non-null bundle carrying IP_VERINFO. Later code dereferences versionInfo
        // without checks.
        versionInfo = (VersionInfo) bundle.getSerializable("IP_VERINFO");
    }

    @Override
    public void onProgress(int position, int size) {
        // Example: position 512 of size 2048 gives 25, sent as message what -25. Progress that
        // rounds to 0 sends nothing.
        int progress = (int) ((float) position / size * 100f);
        if (progress > 0) {
            handler.sendEmptyMessage(-progress);
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        LayoutInflater layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup content = (ViewGroup) layoutInflater.inflate(2130903188, null);
        this.setContentView(content);
        setProgressBarVisibility(false);
        progressBar = new WAPProgressBar(this, null);
        // The progress bar is inserted at index 0, above the inflated layout, and starts hidden
        // until startDownload shows it.
        content.addView(progressBar, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        TextView tvTitle = (TextView) this.findViewById(2131493431);
        TextView tvDesc = (TextView) this.findViewById(2131493432);
        WebView wvContent = (WebView) this.findViewById(2131493433);
        wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        updateButton = (Button) this.findViewById(2131493434);
        laterButton = (Button) this.findViewById(2131493435);
        updateButton.setOnClickListener(this);
        laterButton.setOnClickListener(this);
        tvTitle.setText("\u68c0\u6d4b\u5230\u65b0\u7248\u672c" + versionInfo.versionName);
        tvDesc.setText("\u66f4\u65b0\u65e5\u671f\uff1a" + versionInfo.updateDate + "    \u5927\u5c0f\uff1a" + versionInfo.fileSize);
        // The release notes are HTML rendered straight from versionInfo.htmlContent.
        wvContent.loadDataWithBaseURL("", versionInfo.htmlContent, "text/html", "utf-8", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case 2131493434:
                // forceUpdate of 1 goes to the market first. Otherwise a package list, if present,
                // is tried, and direct download is the last resort.
                if (versionInfo.forceUpdate == 1) {
                    openMarket();
                } else if (versionInfo.hasPackages()) {
                    openMarketForPackages();
                } else {
                    startDownload();
                }
                break;
            case 2131493435:
                finishWithResult(RESULT_CANCELED);
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved only when present, under the same key restoreState reads.
        if (versionInfo != null) {
            outState.putSerializable("IP_VERINFO", versionInfo);
        }
    }
}
