package com.torsaza.framework.os.android.vicereading;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the app running while a book is read aloud with the screen off. stopService is set by
 * the reader when reading ends; the service then does not restart itself.
 */
public class ScreenLockService extends Service {
    public static boolean stopService = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopService = false;
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
