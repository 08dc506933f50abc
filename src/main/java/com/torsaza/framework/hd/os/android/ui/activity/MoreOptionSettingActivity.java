/*
 * Shows the additional settings page as an activity and saves the app configuration when the
 * screen is built. The result code reports whether the page's menu was showing. When the settings
 * screen started with request code 107 returns, it reloads the stored settings and reapplies
 * orientation, brightness and full-screen mode to this activity.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.page.MoreOptionSettingPage;
import com.torsaza.framework.hd.R;

/**
 * 显示更多设置Activity
 */
public class MoreOptionSettingActivity extends BaseActivity {

    private MoreOptionSettingPage page;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        page = new MoreOptionSettingPage(this);
        setContentView(page);
        setTitle(R.string.title_setting_more_option);

        // Saves the current configuration when the screen opens.
        if (StorageService.instance() != null) {
            ApplicationInfo.saveConfig();
        }
    }

    @Override
    protected int getResultCode(Bundle data) {
        // The page's menuShown flag decides between a fixed result code and the base result.
        if (page.menuShown) {
            return 2131296948;
        } else {
            return super.getResultCode(data);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 107:
                // Both the storage service and the in-memory settings must exist before they are
                // reloaded.
                if (StorageService.instance() != null && ApplicationInfo.setting != null) {

                    // Settings are loaded first, so the orientation, brightness and full-screen
                    // calls use the fresh values.
                    StorageService.instance().loadSetting(ApplicationInfo.setting);
                    ActivityUtil.applyOrientation(this, ApplicationInfo.setting.globSetting.screenMode);
                    ActivityUtil.applyBrightness(this, ApplicationInfo.setting.globSetting.screenLight);
                    ActivityUtil.applyFullScreen(this, ApplicationInfo.setting.globSetting.startupIsFullScreen);
                }
                break;
        }
    }
}
