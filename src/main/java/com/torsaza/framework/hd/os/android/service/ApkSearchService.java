/*
 * Runs as an unbound started service. Each start command launches a SearchThread that looks for an
 * APK whose package name, version name and version code all match the installed app. onCreate
 * caches the package manager and installed version values that isTargetApk compares against.
 * scanDirectory lists the current directory through the shared apkFileFilter. If it finds a match,
 * it posts the first file's name to a ShowToastTask on the main-thread handler and sets apkFound,
 * which halts every pending recursive call. Otherwise it descends into the directories gathered in
 * the filter. Two static and instance helpers keep an invitation-code flag in preferences.
 */
package com.torsaza.framework.hd.os.android.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;

import java.io.File;
import java.util.Iterator;

/**
 * 
 *         <p>
 *         功能说明：后台搜索与已安装版本相同的本程序apk文件
 *         </p>
 *         使用了Environment.isExternalStorageRemovable()，需要API 9以上
 */

@SuppressLint("NewApi")
public class ApkSearchService extends Service {
	Context context;

	/**
	 * 已安装的程序的包名
	 */
	private final String installedPackageName = "com.torsaza.framework.hd";

	/**
	 * 已安装的阅读器的版本号
	 */
	private String installedVersionName;

	/** 已安装的阅读器的版本 */
	private int installedVersionCode;

	/**
	 * 包管理器，用于取得APK文件信息
	 */
	private PackageManager packageManager;

	/**
	 * 过滤APK文件
	 */
	ApkFileFilter apkFileFilter = new ApkFileFilter(this);

	/** 找到apk后通过该Handler在主线程处理 */
	Handler handler = new Handler();

	/** 标识是否已经找到apk资源 */
	private boolean apkFound = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The application context is kept instead of the service, and later use in downloadApk and
		// markYqmSubmitted depends on this field being set here.
		context = this.getApplicationContext();

		packageManager = context.getPackageManager();

		installedVersionName = ActivityUtil.getVersionName(context);
		installedVersionCode = ActivityUtil.getVersionCode(context);
	}

	/**
	 * 搜索apk文件.<br>
	 * 先检查当前目录下的apk文件,没有找到时递归进入过滤器记录的子目录
	 */
	void scanDirectory(File directory) {
		// 已经找到apk资源或当前线程被中断就停止遍历
		if (apkFound || Thread.currentThread().isInterrupted()) {
			return;
		}

		// 如果是隐藏目录就跳过不处理
		if (directory.isHidden()) {
			return;
		}

		File[] apkFiles = directory.listFiles(apkFileFilter);
		// 检查当前目录有没有apk文件
		if (apkFiles != null && apkFiles.length > 0) {
			// 如果有就交给Handler处理
			String apkPath = apkFiles[0].getName();
			// Only the file name, not its full path, is handed to ShowToastTask.
			handler.post(new ShowToastTask(this, apkPath));
			apkFound = true;
		} else {
			// 如果没有就进入子目录中搜索
			Iterator<File> iterator = apkFileFilter.directories.iterator();
			apkFileFilter.reset();
			while (iterator.hasNext()) {
				scanDirectory(iterator.next());
			}
		}
	}

	/**
	 * 下载apk文件
	 * 
	 * @param apkPath
	 */
	void downloadApk(String apkPath) {
		// Hands the path to nbsApi.download with a callback bound to this service.
		// ApplicationInfo.nbsApi must be non-null when this runs.
		ApkInstallCallback callback = new ApkInstallCallback(this);
		ApplicationInfo.nbsApi.download(context, apkPath, callback, null);

	}

	/** 已经提交过邀请码资料 */
	public static boolean hasSubmittedYqm(Context context) {
		// An unset key reads as "0". Only an exact "1", as written by markYqmSubmitted, counts as
		// submitted.
		String value = SharedPreferenceUtils.getSP(context, "user_data", "apk_yqm", "0");
		return "1".equals(value);
	}

	/** 标记邀请码资料已提交 */
	final void markYqmSubmitted() {
		SharedPreferenceUtils.inputSP(context, "user_data", "apk_yqm", "1");
	}

	/** 判断是否是目标程序的apk文件 */
	final boolean isTargetApk(File file) {
		// A match needs a regular file ending in ".apk" in any letter case, an archive the package
		// manager can parse, names equal ignoring case, and an exactly equal version code.
		boolean result = false;
		if (file.isFile()) {
			String fileName = file.getName();
			if (fileName.toLowerCase().endsWith(".apk")) {
				String filepath = file.getAbsolutePath();
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
						filepath, PackageManager.GET_ACTIVITIES);
				// 无法解析的apk文件不是目标文件
				if (packageInfo == null) {
					return false;
				}
				String apkPackageName = packageInfo.packageName;
				String apkVersionName = packageInfo.versionName;
				int apkVersionCode = packageInfo.versionCode;
				if (installedPackageName.equalsIgnoreCase(apkPackageName)
						&& installedVersionName.equalsIgnoreCase(apkVersionName)
						&& installedVersionCode == apkVersionCode) {
					result = true;
				}
			}
		}
		return result;
	}

	static File getSdCardDirectory(Context ctx) {
		// Storage counts as usable when it is mounted or is not removable. Otherwise null is
		// returned, and callers must handle that.
		boolean sdCardExist = android.os.Environment.MEDIA_MOUNTED.equals(
				Environment.getExternalStorageState())
				|| !Environment.isExternalStorageRemovable();
		File externalDir = sdCardExist ? Environment
				.getExternalStorageDirectory() : null;
		return externalDir;
	}

	/**
	 * 开始搜索
	 */
	public void startSearch() {
		SearchThread searchThread = new SearchThread(this);
		searchThread.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startSearch();
		// Every start command spawns a new thread, so repeated starts run searches in parallel
		// that share apkFound and the filter.
		return super.onStartCommand(intent, flags, startId);
	}

}
