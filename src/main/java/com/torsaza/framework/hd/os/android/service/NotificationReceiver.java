/*
 * On every broadcast it receives, stores the app's version name in ApplicationInfo.appVersion and
 * calls FrequencyUpdater.update. It passes the intent's CHECK_FREQUENCY flag and onlyFullscreen
 * fixed at false.
 */
package com.torsaza.framework.hd.os.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;

/**
 * 监听自动更新提示的广播
 * 
 */
public class NotificationReceiver extends BroadcastReceiver {

	private Context context;

	private static String FREQUENCY_KEY = "CHECK_FREQUENCY";

	static ReceiverListener listener = null;
	
	public static void setListener(ReceiverListener aListener){
		listener = aListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		ApplicationInfo.appVersion = ActivityUtil.getVersionName(context);
		boolean checkFrequency = true;
		boolean onlyFullscreen = false;

		if (intent != null) {
			// A null intent or a missing extra leaves the frequency check on (true).
			checkFrequency = intent.getBooleanExtra(FREQUENCY_KEY, true);
		}
		FrequencyUpdater.update(context, checkFrequency, onlyFullscreen);
	}

}
