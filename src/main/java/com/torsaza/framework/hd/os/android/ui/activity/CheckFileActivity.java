/*
 * Checks every .keb file in a folder and moves the bad ones into an Error subfolder. initViews
 * builds a progress bar above a status text, then after one second starts a worker thread running
 * checkFiles. The worker never touches views: it posts messages to handler, which runs on the
 * thread that created the activity. There, what values from 0 to 100 are progress percentages,
 * MEG_SHOW_LOG shows the error log and MEG_CHECK_END shows the text carried in obj.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKeb;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;

import java.io.File;

public class CheckFileActivity extends BaseActivity {

	/**
	 * Builds the extras this activity reads in initViews under IP_OPEN_PATH.
	 */
	public static Bundle createArguments(String openPath) {
		Bundle args = new Bundle();
		args.putString("IP_OPEN_PATH", openPath);
		return args;
	}

	private Thread				worker;
	/**
	 * Appended by the worker and read by the handler; StringBuffer synchronizes each call.
	 */
	StringBuffer		errorLog			= new StringBuffer();
	TextView			statusView;
	WapView.WAPProgressBar		progressBar;

	private Handler		handler				= new Handler(new Handler.Callback() {
												@Override
												public boolean handleMessage(Message msg) {
													if (msg.what < 0) {
														if (msg.what == -1) {
															statusView.setText(errorLog.toString());
														} else {
															statusView.setText((String) msg.obj);
														}
													} else {
														// Percentages from checkFiles never exceed 100; a
														// larger value would reset the bar to 0.
														progressBar.setProgress(msg.what > 100 ? 0 : msg.what);
													}
													return true;
												}
											});

	private static final int	MEG_CHECK_END	= -2;
	private static final int	MEG_SHOW_LOG	= -1;

	private void checkFiles(Context cxt, String path) {
		if (!FileSystem.dirIsExist(path)) {
			handler.sendMessage(handler.obtainMessage(MEG_CHECK_END, "路径[" + path + "]不存在!"));
			return;
		} else {
			// Created before listing, so the Error folder shows up in the listing but is skipped
			// as a directory.
			FileSystem.createDir(path + "/Error");

		}
		File dir = new File(path);
		File files[] = dir.listFiles();
		if (files == null || files.length <= 0) {
			// An empty or unreadable directory returns here, before any progress or end message is
			// sent.
			return;
		}
		int s = -1, last = -1;
		int errorCount = 0;
		final String desc[] = { "【格式不正确】", "【没有封面】", "【没有正文】" };
		for (int i = 0, size = files.length; i < size; ++i) {
			// Percent done after this file; for 3 files it is 33, 66 and 100. Only changes are
			// sent, so there is at most one message per percent value however large the folder is.
			s = (i + 1) * 100 / size;
			if (last != s) {
				last = s;
				handler.sendEmptyMessage(s);
			}
			File file = files[i];
			// Only regular files whose name ends in .keb, in any letter case, are checked.
			if (file == null || !(file.isFile() && file.getName().toLowerCase().endsWith(".keb"))) {
				continue;
			}
			// Index into desc: 0 for a file that will not open, 1 for no cover, 2 for no text.
			// Each failure throws so that all three share the catch below, and any unexpected
			// exception keeps index 0.
			int errorIndex = 0;
			KJTextFileKeb ks = null;
			try {
				ks = new KJTextFileKeb();
				if (!ks.open(file.getAbsolutePath())) {
					throw new Exception();
				} else if (ks.getCover() == null) {
					errorIndex = 1;
					throw new Exception();
				} else if (ks.getContentLength() <= 0) {
					errorIndex = 2;
					throw new Exception();
				}
				ks.close();
			} catch (Exception | Error e) {
				// files that fail the check are logged and moved into the Error folder
				if (ks != null) {
					try {
						ks.close();
					} catch (Exception | Error e2) {
					}
				}
				++errorCount;
				try {
					errorLog.append(desc[errorIndex] + ":  " + file.getName() + "\r\n");
					handler.sendEmptyMessage(MEG_SHOW_LOG);
					// The move does not disturb the loop, which works from the array listed before
					// it started.
					file.renameTo(new File(path + "/Error/" + file.getName()));
				} catch (Exception | Error e1) {
				}
			}
		}
		handler.sendMessage(handler.obtainMessage(MEG_CHECK_END, "检查结束!发现错误文件数:" + errorCount));
	}

	private void startCheck(final String szpath) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				checkFiles(CheckFileActivity.this, szpath);
			}
		};
		worker = new Thread(task);
		worker.start();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		// Here savedInstanceState is the bundle BaseActivity chose, which on first start is the
		// intent extras built by createArguments.
		final String szPath = savedInstanceState.getString("IP_OPEN_PATH");
		LinearLayout body = new LinearLayout(this);
		body.setOrientation(LinearLayout.VERTICAL);
		progressBar = new WapView.WAPProgressBar(this, null);
		body.addView(progressBar, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		progressBar.setProgress(0);
		progressBar.show();
		statusView = new TextView(this);
		statusView.setLines(10000);
		body.addView(statusView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// With params, setContentView appends the body into the contentContainer that
		// super.initViews set up.
		super.setContentView(body, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The scan starts one second later on a new thread, so the screen is shown before the work
		// begins.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				startCheck(szPath);
			}

		}, 1000);

	}

}
