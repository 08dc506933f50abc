/*
 * On each screen-unlock broadcast (ACTION_USER_PRESENT), starts a MobclickAgent session at most
 * once per 12 hours, gated by a timestamp kept in the "krAnalytics" preferences. It then posts a
 * ReportRunnable to the receiver's handler after a delay.
 */
package com.torsaza.framework.hd.os.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;

import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.mobclick.android.MobclickAgent;

public class AnalyticsBroadcastReceiver extends BroadcastReceiver {
	Handler handler = new Handler();

	private long getLastReportTime(Context ctx, long defValue) {
		SharedPreferences shared = ctx.getSharedPreferences("krAnalytics",
				Context.MODE_PRIVATE);
		return shared.getLong("time", defValue);
	}

	private boolean saveReportTime(Context ctx, Long time) {
		SharedPreferences shared = ctx.getSharedPreferences("krAnalytics",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		editor.putLong("time", time);
		return editor.commit();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ((action != null) && (action.equals(Intent.ACTION_USER_PRESENT))) {
			try {
				long curTime = System.currentTimeMillis();
				// The window is 43,200,000 ms. The default of 0 means the first unlock always
				// passes. The time is saved before the agent calls, so a failure below still
				// blocks retries for 12 hours.
				if ((curTime - getLastReportTime(context, 0)) > (1000 * 60 * 60 * 12)) {
					saveReportTime(context, curTime);
					MobclickAgent.setDefaultReportPolicy(context, 0);
					MobclickAgent.openActivityDurationTrack(false);
					MobclickAgent.onResume(context);
					// Called with bounds of 30,000 and 900,000 ms.
					int time = ActivityResultHelper.randomDelay(1000 * 30,
							1000 * 60 * 15);
					handler.postDelayed(new ReportRunnable(this, context), time);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (Error e) {
				e.printStackTrace();
			}
		}

	}

}
