/*
 * Shows the plugin download page as the screen content, with a fixed background colour and title.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.os.Bundle;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.page.PluginPage;

public class PluginActivity extends BaseActivity {
    private PluginPage pluginPage;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        pluginPage = new PluginPage(this);// 插件下载页面
        this.setContentView(pluginPage);
        this.rootContainer.setBackgroundColor(-1710619);
        this.setTitle(R.string.account_account_action_plugin_download);
    }
}
