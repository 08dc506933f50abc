/*
 * Lets the user pick kinds of cached data by checkbox and clears them in a CleanTask started from
 * the clean button, while a circle animation plays. The button's selected state doubles as the
 * running flag: the first press starts the task and the second press stops the animation and
 * cancels it. The task always receives seven File arguments, one per checkbox, with null for
 * unchecked boxes. Some of these Files wrap marker names rather than real directories.
 */
package com.torsaza.framework.hd.os.android.ui.page;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;

import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.uicontrols.widget.CircleAnimationImageView;

import java.io.File;

public class CleanerPage extends ScrollView implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    private Button cleanButton;
    private CircleAnimationImageView animationView;
    private CheckBox imageCacheBox;
    private CheckBox thumbnailCacheBox;
    private CheckBox downloadCacheBox;
    private CheckBox tempCacheBox;
    private CheckBox webviewCacheBox;// 浏览器缓存
    private CheckBox compressDbBox;// 压缩数据库
    private CheckBox otherCacheBox;
    private CleanTask cleanTask;
    /**
     * Marker names wrapped in File in place of directories, for the browser cache and database
     * compaction choices.
     */
    public final String webviewCacheTag = "WEBVIEW_CACHE";
    public final String compressDbTag = "COMPRESS_DB_TAG";
    
    public CleanerPage(Context context) {
        super(context);
        initViews(context);
    }
    
    /**
     * Returns null for an unchecked box, or for a checked box whose id matches no case. Three
     * choices yield Files named by marker strings rather than paths; for example, the
     * browser-cache box gives a File whose path is webviewCacheTag.
     */
    private File getSelectedCacheDir(CheckBox box) {
        File f = null;
        if (box.isChecked()) {
            String path = null;
            switch (box.getId()) {
                case 2131493498:
                    path = StorageService.getCacheDir();
                    break;
                case 2131493499:
                    path = StorageService.getCoverfDir();
                    break;
                case 2131493500:
                    path = StorageService.getAppDownloadDir();
                    break;
                case 2131493501:
                    path = getContext().getApplicationContext().getCacheDir().getAbsolutePath();
                    break;
                case 2131493502:// 浏览器缓存
                    path = webviewCacheTag;
                    break;
                case 2131493503:
                    path = "OTHER_CACHE";
                    break;
                case 2131493504: // 压缩数据库
                    path = compressDbTag;
                    break;
            }
            if (path != null) {
                f = new File(path);
            }
        }
        return f;
    }
    
    final void toggleClean() {
        if (!cleanButton.isSelected()) {
            // A second press while selected resets the button, stops the animation and cancels the task.
            cleanButton.setPressed(true);
            cleanButton.setSelected(true);
            animationView.start();
            startCleanTask();
        }
        else {
            cleanButton.setPressed(false);
            cleanButton.setSelected(false);
            animationView.stop();
            if (cleanTask != null) {
                cleanTask.cancel(true);
            }
        }
    }
    
    /**
     * A new task is created on each start. Arguments follow a fixed order that differs from the
     * checkbox id order: image, thumbnail, download, temp, other, browser cache, compress
     * database.
     */
    private void startCleanTask() {
        cleanTask = new CleanTask(this);
        cleanTask.execute(getSelectedCacheDir(imageCacheBox),
                getSelectedCacheDir(thumbnailCacheBox), getSelectedCacheDir(downloadCacheBox),
                getSelectedCacheDir(tempCacheBox), getSelectedCacheDir(otherCacheBox),
                getSelectedCacheDir(webviewCacheBox), getSelectedCacheDir(compressDbBox));
    }
    
    protected void initViews(Context context) {
        LayoutInflater infater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infater.inflate(2130903201, this, true);
        animationView = (CircleAnimationImageView) findViewById(2131493497);
        // Stopped at setup so the animation is idle until the first press.
        animationView.stop();
        cleanButton = (Button) findViewById(2131493496);
        cleanButton.setOnClickListener(this);
        imageCacheBox = (CheckBox) findViewById(2131493498);
        thumbnailCacheBox = (CheckBox) findViewById(2131493499);
        downloadCacheBox = (CheckBox) findViewById(2131493500);
        tempCacheBox = (CheckBox) findViewById(2131493501);
        otherCacheBox = (CheckBox) findViewById(2131493503);
        webviewCacheBox = (CheckBox) findViewById(2131493502);
        compressDbBox = (CheckBox) findViewById(2131493504);
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }
    
    @Override
    public void onClick(View v) {
        // Only the clean button is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case 2131493496:
                toggleClean();
                break;
            default:
                break;
        }
    }
    
    @Override
    protected void onDetachedFromWindow() {
        // Cancels the running task before detaching, so clean work is asked to stop when the page
        // leaves the window.
        if (cleanTask != null) {
            cleanTask.cancel(true);
        }
        super.onDetachedFromWindow();
    }
}
