package com.torsaza.framework.os.android.service.sms;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the SMS-pay background service (the SMS pay SDK is not built): it does nothing and
 * is stopped with the home screen.
 */
public class KrSmsService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
