package com.torsaza.framework.hd.os.android.service;

/**
 * Listener that a screen sets on NotificationReceiver (NotificationReceiver.setListener).
 */
public interface ReceiverListener {
}
