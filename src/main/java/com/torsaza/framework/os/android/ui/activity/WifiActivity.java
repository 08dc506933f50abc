package com.torsaza.framework.os.android.ui.activity;

import android.os.Bundle;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.activity.BaseActivity;
import com.torsaza.framework.hd.os.android.ui.page.WIFIPage;

/**
 * Wi-Fi book transfer screen of the shelf's import menu: hosts the hd WIFIPage.
 */
public class WifiActivity extends BaseActivity {

    @Override
    protected void initContentView(Bundle args) {
        super.initContentView(args);
        setTitle(getString(R.string.TBI_OpenWifi));
        wifiPage = new WIFIPage(this);
        setContentView(wifiPage);
    }

    private WIFIPage wifiPage;

    // the page starts its server on the first resume when WiFi is connected
    @Override
    public void onResume() {
        super.onResume();
        wifiPage.resumeServer();
    }

    // back from the WiFi settings (request 1000)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        wifiPage.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        wifiPage.releaseServer();
        super.onDestroy();
    }
}
