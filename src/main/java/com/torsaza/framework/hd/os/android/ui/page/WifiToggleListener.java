package com.torsaza.framework.hd.os.android.ui.page;

import android.view.View;

/**
 * WIFIPage's switch: stops a running server, otherwise checks WiFi and starts it.
 */
class WifiToggleListener implements View.OnClickListener {
    private final WIFIPage page;

    WifiToggleListener(WIFIPage page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.serviceRunning) {
            page.stopServer();
        } else {
            page.checkWifiState();
        }
    }
}
