package com.torsaza.framework.hd.os.android.ui.page;

import android.os.Handler;
import android.os.Message;

/**
 * WIFIPage's handler: message 0 (WiFi is connected) starts the server and shows its address.
 */
class WifiHandler extends Handler {
    private final WIFIPage page;

    WifiHandler(WIFIPage page) {
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            page.showServerAddress();
        }
    }
}
