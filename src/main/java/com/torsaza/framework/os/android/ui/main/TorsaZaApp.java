/*
 * Hosts the book reader as an Activity: it finds the file path (saved state first, then an
 * ACTION_VIEW intent), builds the AndroidKJFileViewFrame around it, and forwards lifecycle, key,
 * configuration and activity-result events to that frame and its viewer. Three broadcast receivers
 * (headset plug, phone state, close-system-dialogs) are registered in onCreate and unregistered in
 * onDestroy. Two of them pause or resume text-to-speech; the third sets the static toHome flag. On
 * exit, "KOT" online books may first show an add-to-shelf prompt. releaseResource then saves
 * position and settings, syncs cloud shelf and history, and resets shared ApplicationInfo state.
 */
package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.torsaza.framework.advert.AdvertDisplayManager;
import com.torsaza.framework.advert.JumpButtonManager;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.BookInfoManager;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.model.UserAnalyticsService;
import com.torsaza.framework.os.android.model.eventbus.BaseEvent;
import com.torsaza.framework.os.android.model.eventbus.BaseEventNew;
import com.torsaza.framework.os.android.model.nbs.NBSLoginInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.WaitDialog;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.DownStepInfo;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.permission.PermisstionSetHelper;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.util.ActivityStack;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.IntentActionUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.UtilsStyle;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;
import com.torsaza.framework.hd.R;
import com.sollalix.zhuishushenqi.plugin.social.SocialApiClient;
import com.sollalix.zhuishushenqi.plugin.social.api.SocialPlatform;

import java.lang.ref.WeakReference;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class TorsaZaApp extends Activity
{
	/**
	 * Set in onKeyDown when BACK or MENU is swallowed, and consumed in onKeyUp, so the key-up acts
	 * only after this class took the matching key-down.
	 */
	private boolean keyBackPressed = false;
	private AndroidKJFileViewFrame mKJFViewframe;

	/**
	 * Guards finish() so releaseResource runs once through that path; onDestroy also checks it
	 * before releasing.
	 */
	private boolean finished = false;
	private boolean onAcResultFlag = false;
	/**
	 * Filled by back() or releaseResource for "KOT" books; the decline paths use it to delete the
	 * local file, and addCloudDB uploads it.
	 */
	private BookUrl bookUrl;
	/**
	 * Stays true unless back() fails to find the book in ApplicationInfo.cloudHistory; addCloudDB
	 * uploads only when this or the first-read flag is set.
	 */
	private boolean isExistCloud = true;
	/**
	 * Copied into ChargeCenter.isFirstReadOnlineBook during releaseResource; the decline paths of
	 * both dialogs reset it to false.
	 */
	private boolean isPutOnlineBookshelf = false;
	/**
	 * Request code for the network settings screen; when it returns and the network is still down,
	 * the network prompt is shown again.
	 */
	private static final int NO_NET = 100;
	private static final int REQUEST_CODE_WRITE_SETTINGS = 101;
	/**
	 * Bundle key holding a "KOT" document's full path, so a recreated activity reopens the same
	 * book.
	 */
	private final String KEY_FULL_PATH = "fullpath";
	private PermisstionSetHelper mPermisstionSetHelper;
	/**
	 * Static flag: the home-key receiver sets it for reasons "homekey" or "recentapps", and
	 * onStart clears it.
	 */
	private static boolean toHome;


	/**
	 * Reopens the viewer on a new ACTION_VIEW path. The path is normalised the same way as in
	 * onCreate, and any exception is printed and swallowed.
	 */
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		try {
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				String savePath = intent.getExtras().getString(Intent.ACTION_VIEW);
				if (savePath != null)
				{
					// keep the decoded path only if decoding produced no replacement characters
					String decodedPath = Uri.decode(savePath);
					if (decodedPath.indexOf((char) 65533) == -1)
						savePath = decodedPath;
					if (savePath.startsWith("file:/"))
						savePath = savePath.substring(savePath.startsWith("file://") ? 7 : 5);

					mKJFViewframe.getKJViewer().init(savePath);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * The handler must exist before the frame, because the frame receives it. A path restored from
	 * saved state takes precedence over the launching intent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (ApplicationInfo.setting != null && !ApplicationInfo.setting.globSetting.showSysCaptionBar)
		{
			AndroidUtil.setStatusBar(this, false);
			UtilsStyle.statusBarLightMode(TorsaZaApp.this, true);
		}
		else
		{
			AndroidUtil.setStatusBar(this, true);
		}
		handler = new ViewerUpdateHandler(this);
		String tempPath = null;
		if (savedInstanceState != null)
		{
			// 恢复保存的状态时，重新加载配置、历史记录和登录信息
			ApplicationInfo.startService(this);
			ApplicationInfo.loadConfig(this);
			ApplicationInfo.loadHistory(this);
			final NBSLoginInfo loginInfo = StorageService.instance().loadNBSLoginInfo();
			if (loginInfo != null)
			{
				ApplicationInfo.loadCloud(this, loginInfo.userName);
			}
			// The stored login is applied only when the API has no token yet, so a live session is
			// not replaced.
			if (StringUtil.isEmpty(ApplicationInfo.nbsApi.getToken())&&loginInfo != null)
			{
				ApplicationInfo.nbsApi.setLoginInfo(loginInfo);
			}
			if (savedInstanceState.containsKey(KEY_FULL_PATH))
			{
				tempPath = savedInstanceState.getString(KEY_FULL_PATH);
			}
		}
		ApplicationInfo.initActivityEnv(this, 0);
		ApplicationInfo.torsazaApp = this;
		// The intent is consulted only when the saved state supplied no path; the same decode and
		// scheme-strip steps as onNewIntent apply.
		if (StringUtil.isEmpty(tempPath))
		{
			Intent intent = getIntent();
			if (Intent.ACTION_VIEW.equals(intent.getAction()))
			{
				tempPath = intent.getExtras().getString(Intent.ACTION_VIEW);
				if (tempPath != null)
				{
					String decodedPath = Uri.decode(tempPath);
					if (decodedPath.indexOf((char) 65533) == -1)
						tempPath = decodedPath;
					if (tempPath.startsWith("file:/"))
						tempPath = tempPath.substring(tempPath.startsWith("file://") ? 7 : 5);
				}
			}
		}
		
		MLog.i("flglog", "当前时间9:   "+System.currentTimeMillis());
		mKJFViewframe = new AndroidKJFileViewFrame(this, handler, tempPath);
		mKJFViewframe.setId(R.string.app_name);
		setContentView(mKJFViewframe);
		mKJFViewframe.setBackgroundColor(Color.WHITE);
		mKJFViewframe.setDrawingCacheBackgroundColor(Color.WHITE);
		// Pushed here and removed again in onDestroy.
		ActivityStack.getInstance().pushActivity(this);
		MLog.i("flglog", "当前时间10:   "+System.currentTimeMillis());

		((TextView)this.findViewById(com.torsaza.framework.hd.R.id.back)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				back();
			}
		});

		mPermisstionSetHelper=new PermisstionSetHelper();
		// Each receiver is unregistered in onDestroy through its unregister method, which nulls
		// the field so a second call does nothing.
		registerHomeReceiver();
		registerHeadSetReceiver();
		registerPhoneStateReceiver();
		EventBus.getDefault().register(this);
	}

	/**
	 * 注册广播接收器
	 */
	private void registerHomeReceiver(){
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	private void registerHeadSetReceiver(){
		final IntentFilter headsetPlugIntentFilter = new IntentFilter();
		headsetPlugIntentFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		registerReceiver(headsetPlugReceiver, headsetPlugIntentFilter);
	}
	public void unregisterHeadSetReceiver(){
		if(headsetPlugReceiver!=null){
			unregisterReceiver(headsetPlugReceiver);
			headsetPlugReceiver=null;
		}
	}
	public void unregisterHomeReceiver(){
		if(mHomeKeyEventReceiver!=null){
			unregisterReceiver(mHomeKeyEventReceiver);
			mHomeKeyEventReceiver=null;
		}
	}
	/**
	 * A "state" extra of 0 (unplugged) pauses speech and 1 (plugged) resumes it; an intent without
	 * that extra is ignored.
	 */
	public BroadcastReceiver headsetPlugReceiver=new BroadcastReceiver() {
		public void onReceive(final Context context, Intent intent) {
			if(intent!=null && intent.hasExtra("state")){
				if(intent.getIntExtra("state", 0) == 0){
					changeReadState(true);
				}else if(intent.getIntExtra("state", 0) == 1){
					changeReadState(false);
				}
			}
		};
	};

	private void registerPhoneStateReceiver(){
		final IntentFilter phoneStatePlugIntentFilter = new IntentFilter();
		phoneStatePlugIntentFilter.addAction("android.intent.action.PHONE_STATE");
		phoneStatePlugIntentFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(phoneStateBroadcastReceiver, phoneStatePlugIntentFilter);
	}
	public void unregisterPhoneStateReceiver(){
		if(phoneStateBroadcastReceiver!=null){
			unregisterReceiver(phoneStateBroadcastReceiver);
			phoneStateBroadcastReceiver=null;
		}
	}
	public BroadcastReceiver phoneStateBroadcastReceiver=new BroadcastReceiver() {
		public void onReceive(final Context context, Intent intent) {
			if(intent==null)
				return;
			String action= intent.getAction();
			if(action!=null&&action.equals("android.intent.action.PHONE_STATE")){
				doReceivePhone(context, intent);
			}
		};

		// The call state is read from TelephonyManager, not from the intent. RINGING pauses
		// speech, IDLE resumes it, and OFFHOOK changes nothing, so speech stays paused for the
		// whole call.
		public void doReceivePhone(Context context, Intent intent) {
			if(intent==null)
				return;
			TelephonyManager tp=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			if(tp==null)
				return;
			switch (tp.getCallState()) {
				case TelephonyManager.CALL_STATE_IDLE:// 无任何状态时
					changeReadState(false);
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:// 接起电话时
					break;
				case TelephonyManager.CALL_STATE_RINGING:// 电话响时
					changeReadState(true);
					break;
			}
		};
	};


	/**
	 * The path is stored only for "KOT" documents. settingDao is pointed at the StorageService
	 * singleton before position and settings are written, as in onPause and releaseResource.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		try
		{
			KJViewer kjViewer = mKJFViewframe.getKJViewer();
			if(kjViewer.isFormat("KOT")){
				outState.putString(KEY_FULL_PATH, (String) kjViewer.doc.getFullPath());
			}
			if (kjViewer.settingDao != StorageService.instance())
			{
				kjViewer.settingDao = StorageService.instance();
			}
			kjViewer.saveReadPos(true);
			kjViewer.saveSetting();
			super.onSaveInstanceState(outState);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * A seek dialog still showing from before is hidden and its reference dropped, so the viewer
	 * builds a fresh one next time.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		UserAnalyticsService.beginAnalyseUser(this);
		Dialog dlg = mKJFViewframe.getKJViewer().seekFilePosDialog;
		if(dlg != null&&dlg.isShowing()){
			dlg.hide();
			mKJFViewframe.getKJViewer().seekFilePosDialog = null;
		}
		KJViewer viewer = mKJFViewframe.getKJViewer();
		if(viewer instanceof AndroidKJViewer){
			((AndroidKJViewer) viewer).onResume(false);
		}
	}
	
	/**
	 * Saves the read position and, for cloud-listed online books, syncs progress; speech bar
	 * preferences are persisted only while speaking. Any Exception or Error here is ignored.
	 */
	@Override
	public void onPause() {
		super.onPause();
		try {
			UserAnalyticsService.endAnalyseUser(this);
			if (mKJFViewframe != null) {
				KJViewer kjViewer = mKJFViewframe.getKJViewer();
				if (kjViewer.settingDao != StorageService.instance()) {
					kjViewer.settingDao = StorageService.instance();
				}
				kjViewer.saveReadPos(true);
				saveOnlinePos(kjViewer, false);
				if (kjViewer.mReadingHelper != null && kjViewer.mReadingHelper.getIsOpenSpeaking()) {
					mKJFViewframe.getReadSetBar().putSharePreference();
				}
			}
		} catch (Exception | Error e) {

		}
	}

	/**
	 * Hides a wait dialog left open by the viewer callback. If the activity is being torn down
	 * without finish(), resources are released here instead.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MLog.d("RESOURCE", "TorsazaApp--------------------------onDestroy");
		if(mKJFViewframe!=null){
			KJViewer kjViewer = mKJFViewframe.getKJViewer();
			if(kjViewer!=null&&kjViewer.kjViewerCallback!=null){
				WaitDialog waitDialog = kjViewer.kjViewerCallback.getWaitDialog();
				if(waitDialog!=null&&waitDialog.isShowing()){
					waitDialog.hide();
				}
			}
		}
		// 未通过finish()释放资源时，在此释放
		if (!this.isFinishing()&&!finished)
		{
			releaseResource();
		}
		unregisterHomeReceiver();
		unregisterHeadSetReceiver();
		unregisterPhoneStateReceiver();
		EventBus.getDefault().unregister(this);
		ActivityStack.getInstance().removeActivity(this);
		mPermisstionSetHelper.dismissDialog();
	}

	/**
	 * Overridden so that every finish() call releases resources once; the real super.finish()
	 * happens inside releaseResource.
	 */
	@Override
	public void finish()
	{
		if (!finished)
		{
			finished = true;
			MLog.d("RESOURCE", "!!!!!!!!!!!!!finish!!!!!!!!!!!");
			this.releaseResource();
		}
	}

	/**
	 * Order matters: the activity is finished and pending handler messages are cleared first. Next
	 * come cloud and shelf bookkeeping for the document, then the frame's resources, and finally
	 * the shared ApplicationInfo fields go back to their idle values.
	 */
	private void releaseResource()
	{
		super.finish();
		MLog.d("RESOURCE", "******TorsaZaApp releaseResource");
		handler.removeCallbacksAndMessages(null);
		KJViewer kjViewer = mKJFViewframe.getKJViewer();
		if (kjViewer.settingDao != StorageService.instance())
		{
			kjViewer.settingDao = StorageService.instance();
		}
		boolean isOnlibBook = false;
		OnlineResource onlineResource = null;
		// Online "KOT" books go through cloud sync and history below; any other document with a
		// path is added straight to the local shelf.
		if (kjViewer.isFormat("KOT"))
		{
			isOnlibBook = true;
			ApplicationInfo.tempOnlineState = false;
			onlineResource = getOnlineResource(kjViewer);
			if (this.bookUrl == null)
				this.bookUrl = getBookUrl(kjViewer);
		}
		else
		{
			//不是网上书的直接加入书架
			BookUrl bookUrl = getBookUrl(kjViewer);
			if (ValueUtil.isNotEmpty(bookUrl))
			{
				UIFactory.addToShelf(this, bookUrl.url);
			}
		}
		// Ad resources are released only for "TXT" documents that displayed at least one ad.
		if (kjViewer.isFormat("TXT") && AdvertDisplayManager.getInstance().mAdNumber > 0)
		{// 释放广告资源
			AdvertDisplayManager.getInstance().releaseAllResource();
		}
		ApplicationInfo.syncSetting(kjViewer);
		// Must run before addCloudDB, which reads ChargeCenter.isFirstReadOnlineBook to pick the
		// callback variant.
		ChargeCenter.isFirstReadOnlineBook = isPutOnlineBookshelf;
		if(isOnlibBook&&onlineResource!=null){
			addCloudDB(onlineResource);
		}

		if (isOnlibBook&&onlineResource!=null)
		{
			saveToHistory(kjViewer, onlineResource);
		}
		mKJFViewframe.releaseResource();
		ApplicationInfo.inReadBookId = -1;
		ApplicationInfo.readBookId = -1;
		ApplicationInfo.openFailedReason = null;
		ApplicationInfo.torsazaApp = null;
		AppManager.getInstance().isNeedFinishBookView = true;
		// Removes whichever activity is currently on top of ActivityStack, not necessarily this
		// one.
		if (ActivityStack.getInstance().currentActivity() != null)
		{
			ActivityStack.getInstance().removeActivity(ActivityStack.getInstance().currentActivity());
		}
		// Cleared after its queue was emptied at the start of this method.
		handler = null;
		setSysScreen();
	}

	/**
	 * For screenCanSuspend values 2 and 3, the timeout is handed to AndroidHardware with
	 * SystemScreenSupent; 0, 1 and any other value leave the screen setting untouched, and
	 * failures are ignored.
	 */
	private void setSysScreen()
	{
		try
		{
			KJViewer kjViewer = mKJFViewframe.getKJViewer();
			switch (kjViewer.setting.globSetting.screenCanSuspend)
			{
			case 0:
				break;
			case 1:
				break;
			case 2:
			case 3:
				AndroidHardware.setScreenOffTimeOutNew(this, kjViewer.setting.globSetting.screenCanSuspend,
						AndroidHardware.SystemScreenSupent, false);
				break;
			}
		}

		catch (Exception e)
		{
		}
	}

	/**
	 * Orientation is read from the current resources; the frame is relaid out and the theme
	 * re-applied only for landscape or portrait.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Configuration config = getResources().getConfiguration();
		int ori = config.orientation;
		if(ori == Configuration.ORIENTATION_LANDSCAPE||ori == Configuration.ORIENTATION_PORTRAIT){
			mKJFViewframe.onConfigurationChanged(newConfig);
			mKJFViewframe.getKJViewer().fireChangeThemeEvent(null);
		}
	}
	
	public AndroidKJFileViewFrame getFrame()
	{
		return mKJFViewframe;
	}
	
	/**
	 * A NO_NET result returns early without reaching the frame. A write-settings result re-runs
	 * the permission check, and 10104 goes to the "QQ" social platform; these two and all other
	 * codes are then passed on to the frame.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
											 Intent data) {
		onAcResultFlag = true;
		if (requestCode == NO_NET)
		{
			if (!AndroidHardware.networkIsAvailable(this))
			{
				openNetDlg(false);
			}
			return;
		}
		else if(requestCode==REQUEST_CODE_WRITE_SETTINGS){
			mPermisstionSetHelper.checkSystemWriteSettingPermission(this,null);
		}
		else if(10104==requestCode){
			SocialPlatform qq=SocialApiClient.getPlatform("QQ");
			if(qq!=null){
				qq.handleActivityResultData(this, requestCode, resultCode, data);
			}
		}
		mKJFViewframe.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Lets onWindowFocusChanged start the write-settings permission check only on the first focus
	 * gain of this instance.
	 */
	boolean isDialogShow;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !isDialogShow) {
			isDialogShow = true;
			PermisstionSetHelper permisstionSetHelper = new PermisstionSetHelper();
			permisstionSetHelper.checkSystemWriteSettingPermission(this, new NBSApiCallback() {
				@Override
				public void onCancel(int requestCode) {
					if (isFinishing()) {
						return;
					}
					ToastHelper.show(TorsaZaApp.this, "请授权后再设置");
				}
			});
		}
	}

	/**
	 * The viewer gets the key first. BACK and MENU are then consumed here and handled on key-up.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(mKJFViewframe.viewer.onKeyDown(keyCode)){
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			keyBackPressed = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * BACK runs back(); MENU toggles full-screen mode. If no viewer or setting is available, the
	 * event falls through to the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		try {
			if (keyBackPressed) {
				keyBackPressed = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					back();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_MENU) {
					AndroidKJViewer kjViewer = null;
					try{
						if (ValueUtil.isNotEmpty(mKJFViewframe)){
							kjViewer= mKJFViewframe.viewer;
						}
					}catch (Exception e){
						e.printStackTrace();
					}
					if (kjViewer != null && kjViewer.setting != null) {
						kjViewer.setFullScreen(!kjViewer.setting.isFullScreenMode());
						return true;
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Posts message 1, so ViewerUpdateHandler opens BookInfoManager.filePath on the main thread.
	 */
	public void updateKJViewer()
	{
		handler.sendMessage(handler.obtainMessage(1));

	}

	/**
	 * Confirm opens network settings with request NO_NET. Cancel counts as declining the book: it
	 * clears the shelf flag, decrements the first-read count, deletes the downloaded file, and
	 * finishes unless a bookmark was being added.
	 */
	private void openNetDlg(final boolean addBookMark)
	{
		UIFactory.showConfirmDlg(TorsaZaApp.this, 0, com.torsaza.framework.hd.R.string.need_to_open_net, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				startActivityForResult(IntentActionUtil.getNetSetting(), NO_NET);
			}

		}, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				if (dialog != null)
				{
					dialog.dismiss();
				}
				isPutOnlineBookshelf = false;
				--ChargeCenter.firstReadOnlineBookCount;
				if(bookUrl!=null){
					FileSystem.deleteFile(KJFileUrl.parse(bookUrl.url).filePath);
				}
				if (!addBookMark)
				{
					finish();
				}
			}
		});
	}

	/**
	 * return :true 书架中已经存在该书，false 表示不存在 该书。
	 */
	private boolean checkWholeBookExsitsInBookShelf(final AndroidKJViewer kjViewer)
	{
		BookUrl url = getBookUrl(kjViewer);
		if (url != null)
		{
			String type = FileInfo.getFileExeName(url.url);
			if (!StringUtil.isEmpty(type)
					&& ("CBZ".equalsIgnoreCase(type) || "KEB".equalsIgnoreCase(type)
							|| "KEA".equalsIgnoreCase(type) || "EPUB".equalsIgnoreCase(type) || "EPUB2"
								.equalsIgnoreCase(type)))
			{
				if (StorageService.instance().findBookByPath(url.url) != null)
					return true;
			}
		}
		return false;
	}

	// 退出当前界面
	private void back() {
		AndroidKJViewer kjViewer = null;
		try{
			if (ValueUtil.isNotEmpty(mKJFViewframe)){
				kjViewer= mKJFViewframe.viewer;
			}
		}catch (Exception e){
			e.printStackTrace();
			kjViewer = null;
		}
		if (kjViewer != null){
			if(kjViewer.setting!=null&&!kjViewer.setting.isFullScreenMode()){
				kjViewer.setFullScreen(true);
			}
			if (kjViewer.isFormat("KOT")) {
				bookUrl = getBookUrl(kjViewer);
				BookUrl reUrl = null;
				if (ApplicationInfo.cloudHistory != null) {
					reUrl = ApplicationInfo.cloudHistory.find(bookUrl);
				}
				isExistCloud = reUrl != null ? true : false;
				isPutOnlineBookshelf = ChargeCenter.isFirstReadOnlineBook;
				if (!isExistCloud && ChargeCenter.isFirstReadOnlineBook) {
					addBookshelfDlg(null, false);
				} else {
					finish();
				}
			} else {
				finish();
			}
		}
	}
	/**
	 * 添加书架提示对话框
	 * @param cb 回调
	 * @param addBookMark	添加书签
	 */
	public void addBookshelfDlg(NBSApiCallback cb,final boolean addBookMark){
		String str = getString(com.torsaza.framework.hd.R.string.dlg_add_to_shelf_info1);
		if(addBookMark){
			str = getString(com.torsaza.framework.hd.R.string.dlg_add_to_shelf_info);
		}
		final NBSApiCallback callback = cb;
		UIFactory.showAddBookDlg(TorsaZaApp.this, str, new UIFactory.DlalogClickListener() {
			@Override
			public void onClickOk() {
				if(!AndroidHardware.networkIsAvailable(TorsaZaApp.this)){
					openNetDlg( addBookMark);
				}else{
					ToastHelper.show(getApplicationContext(), com.torsaza.framework.hd.R.string.collect_to_shelf_success);
					if(addBookMark){
						if (callback != null) {
							callback.onFinished(null);
						}
					}else{
						finish();
					}
				}
			}

			@Override
			public void onClickCancel() {
				isPutOnlineBookshelf = false;
				--ChargeCenter.firstReadOnlineBookCount;
				if(bookUrl!=null){
					new Thread(){
						@Override
						public void run() {
							FileSystem.deleteFile(KJFileUrl.parse(bookUrl.url).filePath);
						}
					}.start();
				}
				if (!addBookMark) {
					finish();
				}
			}
		});
	}
	

	/**
	 * 保存网上阅读的进度
	 */
	private void saveOnlinePos(KJViewer kjViewer, boolean login)
	{
		if (kjViewer.isFormat("KOT"))
		{
			BookUrl currntUrl = getBookUrl(kjViewer);
			BookUrl url = ApplicationInfo.cloudHistory.find(currntUrl);
			OnlineResource resource = getOnlineResource(kjViewer);
			if (url != null)
			{
				SyncUtil.addCloudBook(currntUrl, resource, getApplication(), login);
			}

		}
	}
	/**
	 * 加入云端书架
	 */
	private void addCloudDB(OnlineResource resource) {
		if(isExistCloud||ChargeCenter.isFirstReadOnlineBook){
			boolean login = ApplicationInfo.nbsApi.isLogin();
			if (ChargeCenter.isFirstReadOnlineBook) {
				NBSApiCallback callback = new NBSApiCallback() {
					@Override
					public void onFinished(Object result) {
						if ("1".equals(result) && ApplicationInfo.nbookShelfPage != null) {
							ApplicationInfo.nbookShelfPage.refresh();
						}
					}
				};
				SyncUtil.addCloudBook(bookUrl, resource, getApplication(), login, callback);
			} else {
				SyncUtil.addCloudBook(bookUrl, resource, getApplication(), login);
			}
		}
	}

	/**
	 * 保存网络资源到历史记录
	 */
	private void saveToHistory(KJViewer kjViewer,OnlineResource resource) {
		try
        {
            TextDocument d = (TextDocument) kjViewer.doc;
            KJTextFileKot kot = (KJTextFileKot) d.getITextFile();
            int idx = kot.getCurOpenInnerFileIndex();
            OnlineResourceItem item = resource.getItem(idx);
            StorageService service = StorageService.startService(this);
            String userName = ApplicationInfo.nbsApi.getUserName();
            service.addUserReadHistory(userName, resource.id, resource.name,item.title);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}

	/**
	 * The caller must make sure the document is "KOT"; otherwise the casts throw.
	 */
	private OnlineResource getOnlineResource(KJViewer kjViewer)
	{
		KJTextFileKot kot = (KJTextFileKot) ((ITextDocument) kjViewer.doc).getITextFile();
		OnlineResource resource = kot.getOnlineResource();
		return resource;
	}
	
	/**
	 * Returns null when there is no document or its path is empty. Otherwise it builds a new
	 * BookUrl carrying the current bookmark and a fresh timestamp.
	 */
	private BookUrl getBookUrl(KJViewer kjViewer) {
		if(kjViewer.doc==null){
			return null;
		}
		String path = (String) kjViewer.doc.getFullPath();
		if (ValueUtil.isStrEmpty(path)) {
			return null;
		}
		final BookUrl url = new BookUrl(path);
		url.lastReadBmc = kjViewer.doc.getBookmark();
		url.initTime();
		return url;
	}
	
	/**
	 * Shows the reader's own search bar and returns true, so the system search is not opened.
	 */
	@Override
	public boolean onSearchRequested()
	{
		mKJFViewframe.showSearchBar();
		return true;
	}

	// 当耳机被拔掉时，如果正在语音朗读，就要更改状态栏的值
	/**
	 * @param flag  true/暂停，false/恢复
	 * */
	private void changeReadState(final boolean flag) {
		if(mKJFViewframe != null && mKJFViewframe.viewer != null &&
				mKJFViewframe.viewer.mReadingHelper != null && mKJFViewframe.viewer.mReadingHelper.getIsOpenSpeaking()){
			ReadingHelper readingHelper = mKJFViewframe.viewer.mReadingHelper;
			if(flag ){
				if(!readingHelper.getIsPause()){
					readingHelper.pauseSpeaking();
					mKJFViewframe.getReadSetBar().setPauseState(true);
				}
			}else{
				if(readingHelper.getIsPause()){
					readingHelper.resumeSpeaking();
					mKJFViewframe.getReadSetBar().setPauseState(false);
				}
			}
		}
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep a destroyed activity alive.
	 * Message 1 opens BookInfoManager.filePath in the viewer; other codes are ignored.
	 */
	static class ViewerUpdateHandler extends Handler
	{
		WeakReference<TorsaZaApp> mActivity;

		public ViewerUpdateHandler(TorsaZaApp activity)
		{
			super();
			mActivity = new WeakReference<TorsaZaApp>(activity);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case 1:
				TorsaZaApp theActivity = mActivity.get();
				if (theActivity == null)
				{
					return;
				}
				else
				{
					theActivity.mKJFViewframe.getKJViewer().openFile(BookInfoManager.filePath);
				}
				break;
			default:
				break;
			}
		}
	}

	private ViewerUpdateHandler handler;


	/**
	 * EventBus subscriber on the main thread for tag "initJumpButton"; data is preloaded for this
	 * frame before the button is initialised.
	 */
	@Subscriber(mode = ThreadMode.MAIN,tag = "initJumpButton")
	public void initJumpButton(BaseEvent baseEvent){
		JumpButtonManager.getInstance().preLoadData(this,mKJFViewframe);
		JumpButtonManager.getInstance().initJumpButton();
	}

    /**
     * Only tagInt 1 with a DownStepInfo payload updates the progress view; anything else is
     * ignored.
     */
    @Subscriber(mode = ThreadMode.MAIN,tag = "updateProgress")
    public void updateProgress(BaseEventNew baseEvent){
        if(baseEvent==null){
            return;
        }
        if(baseEvent.tagInt==1){
            if(baseEvent.tagObject instanceof DownStepInfo){
                if(mKJFViewframe!=null){
                    DownStepInfo downStepInfo=(DownStepInfo) baseEvent.tagObject;
                    mKJFViewframe.getReaderProgress().updateProgress(downStepInfo);
                }
            }
        }
    }

    /**
     * Returning to the foreground clears the home-key flag.
     */
    @Override
    protected void onStart() {
        super.onStart();
        toHome=false;
    }

	/**
	 * Forwards the stop to the viewer only when it is an AndroidKJViewer.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		KJViewer kjViewer = mKJFViewframe.getKJViewer();
		if(kjViewer instanceof AndroidKJViewer){
			((AndroidKJViewer) kjViewer).onStop();
		}
	}

	/**
	 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and marks toHome when the "reason" extra is
	 * "homekey" or "recentapps"; a missing reason leaves it unchanged.
	 */
	private BroadcastReceiver mHomeKeyEventReceiver=new BroadcastReceiver() {
		String SYSTEM_REASON="reason";
		String SYSTEM_HOME_KEY="homekey";
		String SYSTEM_HOME_KEY_LONG="recentapps";

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent==null)
				return;
			String action = intent.getAction();
			if(action!=null&&action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)){
				String reason = intent.getStringExtra(SYSTEM_REASON);
				if(reason!=null){
					if(reason.equals(SYSTEM_HOME_KEY)||reason.equals(SYSTEM_HOME_KEY_LONG)){
						toHome=true;
					}
				}
			}
		}
	};
}
