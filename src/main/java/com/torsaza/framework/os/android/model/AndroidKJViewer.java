/*
 * Connects the shared reader core to an Android activity and its reading frame. onViewerCmd maps
 * numeric commands from menus and toolbars to setting dialogs, chapter and file activities,
 * online-store pages and read-aloud. The results of the launched activities come back through
 * onActivityResult, which is keyed by the same request codes. The class applies orientation,
 * brightness and screen-timeout settings, draws the page background, and keeps a screenshot in
 * lastScreen so the next page change can be animated. It also plays the page-turn sound and drives
 * ReadingHelper when text is read aloud. initKJViewer must run before the rest, because many
 * methods use the activity it stores.
 */
package com.torsaza.framework.os.android.model;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.torsaza.framework.advert.AdvertDisplayManager;
import com.torsaza.framework.hd.R;
import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.FileSystem;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.IKJTextFile;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.file.format.txt.KJTextFileTxt;
import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.Annotations;
import com.torsaza.framework.model.viewer.BookUrl;
import com.torsaza.framework.model.viewer.Bookmark;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.IKJViewerTimerTaskCallback;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerContextInfo;
import com.torsaza.framework.model.viewer.Point;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.config.AnimationFX;
import com.torsaza.framework.model.viewer.config.IViewerSettingDao;
import com.torsaza.framework.model.viewer.config.MultimediaSetting;
import com.torsaza.framework.model.viewer.config.TextBackground;
import com.torsaza.framework.model.viewer.config.Theme;
import com.torsaza.framework.model.viewer.config.Toolbar;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerPicDefaultTool;
import com.torsaza.framework.model.viewer.tool.KJViewerToolPool;
import com.torsaza.framework.model.viewer.tool.KJViewerTxtDefaultTool;
import com.torsaza.framework.os.android.channel.ChannelInfo;
import com.torsaza.framework.os.android.listener.UIListener;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerDragTool;
import com.torsaza.framework.os.android.model.tool.AndroidKJViewerTxtSelTool;
import com.torsaza.framework.os.android.net.charge.BatchDownMenuCharge;
import com.torsaza.framework.os.android.net.charge.SubscribeChapterInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.nbs.NBSConstant;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.net.util.SyncUtil;
import com.torsaza.framework.os.android.net.util.UserAnalyseCountUtil;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.hd.os.android.ui.activity.AppSettingActivity;
import com.torsaza.framework.hd.os.android.ui.activity.AppSettingLightActivity;
import com.torsaza.framework.hd.os.android.ui.activity.MChapterActivity;
import com.torsaza.framework.os.android.ui.activity.FeedbackActivity;
import com.torsaza.framework.hd.os.android.ui.activity.InnerFileActivity;
import com.torsaza.framework.os.android.ui.activity.OnlineBookStoreActivity;
import com.torsaza.framework.os.android.ui.activity.ResourceManager;
import com.torsaza.framework.os.android.ui.activity.UIFactory;
import com.torsaza.framework.hd.os.android.ui.activity.WhatNewActivity2;
import com.torsaza.framework.os.android.ui.main.AndroidAsyncTaskOpenFile;
import com.torsaza.framework.os.android.ui.main.AndroidBmpAnimator;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileView;
import com.torsaza.framework.os.android.ui.main.AndroidKJFileViewFrame;
import com.torsaza.framework.os.android.ui.main.TorsaZaApp;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.hd.os.android.ui.page.AdjustBkgPage;
import com.torsaza.framework.hd.os.android.ui.page.AdjustFontPage;
import com.torsaza.framework.hd.os.android.ui.page.FontSettingPage;
import com.torsaza.framework.hd.os.android.ui.page.GestureBrightnessPage;
import com.torsaza.framework.hd.os.android.ui.page.GesturePage;
import com.torsaza.framework.hd.os.android.ui.page.KeyboardPage;
import com.torsaza.framework.hd.os.android.ui.page.MarginSettingPage;
import com.torsaza.framework.hd.os.android.ui.page.OfficialPluginPage;
import com.torsaza.framework.hd.os.android.ui.page.ScreenSettingPage;
import com.torsaza.framework.hd.os.android.ui.page.ThemePage;
import com.torsaza.framework.hd.os.android.ui.page.ThirdPartyPluginPage;
import com.torsaza.framework.hd.os.android.ui.page.TypesettingPage;
import com.torsaza.framework.hd.os.android.ui.page.ZoomAndBrightnessPage;
import com.torsaza.framework.os.android.ui.page.seting.AnimationSoundPage;
import com.torsaza.framework.os.android.ui.page.seting.AssistantPage;
import com.torsaza.framework.os.android.ui.page.seting.ClickSetingPage;
import com.torsaza.framework.os.android.ui.page.seting.OtherSetingPage;
import com.torsaza.framework.os.android.ui.page.seting.ReadingScrollPage;
import com.torsaza.framework.os.android.ui.uicontrols.AlertDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ColorPickerDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToolbarClickListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BookItem;
import com.torsaza.framework.os.android.ui.uicontrols.TabDialog;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.KreaderDialog;
import com.torsaza.framework.os.android.ui.view.ReadingSelectView;
import com.torsaza.framework.os.android.ui.view.ShelfDailyShareDialog;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.AppManager;
import com.torsaza.framework.os.android.util.FileUtils;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.OnlineUpdateVerionManager;
import com.torsaza.framework.os.android.util.PluginUtil;
import com.torsaza.framework.os.android.util.SharedPreferenceUtils;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.os.android.vicereading.ReadingHelper;
import com.torsaza.framework.os.android.vicereading.ReadingListener;
import com.torsaza.framework.os.android.vicereading.ReadingResumeHelper;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 阅读器视图基本操作者
 *
 */
public class AndroidKJViewer extends KJViewer {
	/**
	 * Host activity, stored by initKJViewer. It launches dialogs and activities, registers the
	 * battery receiver and is the context for preferences and toasts. It stays null until
	 * initKJViewer runs, so registReceiver and changeViewBkg check for null first.
	 */
	private Activity activity = null;
	/**
	 * Reading frame passed to the constructor. Some methods check it for null before use; others,
	 * such as the read-aloud code and the font result, call it directly.
	 */
	private AndroidKJFileViewFrame frame = null;
	/**
	 * Clone of the background applied last. changeViewBkg compares the current theme background
	 * with it to skip rebuilding an unchanged drawable, and sets it to null to force a rebuild.
	 */
	private TextBackground curBkg = null;
	/**
	 * Private previous-page effect used only for vertical typesetting. It is created on first use
	 * and reused, so the configured setting object is never modified.
	 */
	private AnimationFX fxPrevPage;
	/**
	 * Next-page counterpart of fxPrevPage. It is also created lazily and only for vertical
	 * typesetting.
	 */
	private AnimationFX fxNextPage;
	/**
	 * Page-turn sound player. turnPageSoundPlay creates it on first use on a worker thread; exit
	 * stops and releases it and sets it back to null.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Guards mediaPlayer, so a sound thread and exit never use or release the player at the same
	 * time.
	 */
	private final Object mediaPlayerLock = new Object();
	/**
	 * Gradient directions indexed by bkcFillMode - 1 in changeViewBkg. Fill mode 1 gives BL_TR and
	 * fill mode 8 gives RIGHT_LEFT; fill mode 0 never reaches this table and draws a plain colour
	 * instead.
	 */
	private static final GradientDrawable.Orientation Orient[] = { GradientDrawable.Orientation.BL_TR, GradientDrawable.Orientation.BR_TL,GradientDrawable.Orientation.TL_BR, GradientDrawable.Orientation.TR_BL,
			GradientDrawable.Orientation.BOTTOM_TOP, GradientDrawable.Orientation.TOP_BOTTOM,GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.RIGHT_LEFT, };
	/** 电池電量變化監聽器
	 */
	private BroadcastReceiver batteryInfoReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs for each battery broadcast after registReceiver. exit unregisters the receiver
			// and then sets the field to null.
			String action = intent.getAction();
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				//本次更新的剩余电量
				int level = intent.getIntExtra("level", 0);
				//手机电池电量最多值
				int scale = intent.getIntExtra("scale", 100);
				//当前电池剩余电量的百分比
				byte curLevel = (byte) (level * 100 / scale);
				// Integer division happens before the byte cast. For example, level 45 with scale
				// 100 gives 45, and level 3 with scale 4 gives 300 / 4 = 75. A missing level extra
				// falls back to 0, which gives 0 percent.
				AndroidKJViewer.this.setBetteryLife(curLevel);
			}
		}
	};

    /**
     * Stores only the frame. The activity, the settings and the screen environment are set later
     * by initKJViewer.
     */
    public AndroidKJViewer(AndroidKJFileViewFrame frame) {
        this.frame = frame;
    }

    /**
     * The order matters: loadSetting fills setting before resetKJViewerEnv reads
     * setting.globSetting for orientation, brightness and timeout. The true argument marks this as
     * the first environment setup.
     */
    public void initKJViewer(Activity activity) {
        this.activity = activity;
        loadSetting(StorageService.instance());
        resetKJViewerEnv(true);
    }

    /** 注册电量监听
     */
    public void registReceiver() {
        // Each call registers the receiver again. exit unregisters it once and then drops it.
        // Without an activity the method does nothing.
        Activity activity = this.activity;
        if (activity != null) {
            activity.registerReceiver(batteryInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    @Override
    public boolean loadSetting(IViewerSettingDao settingDao) {
        // With a DAO, the shared setting and history objects held by ApplicationInfo are adopted
        // directly instead of being read through the DAO. With null, the service is started and
        // the base class loads from the storage service. Both paths then apply the startup
        // full-screen flag.
        if (settingDao != null) {
            this.settingDao = settingDao;
            setting = ApplicationInfo.setting;
            readHis = ApplicationInfo.history;
        } else {
            ApplicationInfo.startService(activity);
            super.loadSetting(StorageService.instance());
        }
        setFullScreen(setting.globSetting.startupIsFullScreen);
        return true;
    }

    @Override
    public void exit(boolean releaseAll) {
        // The steps run in order: set the close flag, remove listeners, cancel any toast,
        // unregister the battery receiver, release the sound player, and last release base
        // resources. An exception in any step silently ends the rest of the sequence.
        MLog.d("RESOURCE", "#####################AndroidKJViewer exit ");
        setRequireCloseFlag(true);
        try {
            clearListener();
            ToastHelper.cancel();
            // The field is set to null after unregistering, so a second exit skips this step
            // instead of unregistering a receiver that is no longer registered.
            if (batteryInfoReceiver != null) {
                MLog.d("RESOURCE", "########### unregisterReciver(batteryInfoReceiver)");
                activity.unregisterReceiver(batteryInfoReceiver);
                batteryInfoReceiver = null;
            }
            // The lock is taken so that a page-turn sound thread cannot be calling prepare or
            // start while the player is stopped and released.
            synchronized (mediaPlayerLock) {
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
            // Base resources are released only when isInDataLoading returns false.
            if (!isInDataLoading()) {
                MLog.d("RESOURCE", "!!!!!!!!! in data loading, don't release resource now ");
                super.releaseResource(releaseAll);
            }
        } catch (Exception e) {
        }
    }

    /** 应用屏幕方向、亮度、休眠等设置
     */
    public void resetKJViewerEnv(boolean isInit) {
        // Applies orientation first, then brightness, then the screen-off timeout, and only then
        // notifies the owner and the frame. This way those listeners see the values already in
        // effect.
        AndroidHardware.setActivityOrientation(activity, setting.globSetting.screenMode);
        // When the isSystemLight preference is set, the system brightness is followed. Otherwise
        // the brightness saved in the reader settings is used.
        if (SharedPreferenceUtils.getSP(activity, "isSystemLight", "isSystemLight", Boolean.valueOf(false))) {
            if (!AndroidHardware.isAutoBrightness(activity)) {
                // The system brightness is scaled by 100 before being applied; for example, 0.5
                // becomes 50. When the system uses automatic brightness, -1 is passed instead.
                AndroidHardware.setActivityBrightness(activity,
                        (int) (AndroidHardware.getSystemBrightness(activity) * 100.0F));
            } else {
                AndroidHardware.setActivityBrightness(activity, -1);
            }
        } else {
            AndroidHardware.setActivityBrightness(activity, setting.globSetting.screenLight);
        }
        // The suspend mode selects the timeout: mode 2 gives 300000 ms, mode 3 gives 1800000 ms,
        // and every other mode passes 0. The mode itself and isInit are also passed on to
        // AndroidHardware.
        if (setting.globSetting.screenCanSuspend == 2) {
            // 5分钟
            AndroidHardware.setScreenOffTimeOutNew(activity, setting.globSetting.screenCanSuspend, 300000, isInit);
        } else if (setting.globSetting.screenCanSuspend == 3) {
            // 30分钟
            AndroidHardware.setScreenOffTimeOutNew(activity, setting.globSetting.screenCanSuspend, 1800000, isInit);
        } else {
            AndroidHardware.setScreenOffTimeOutNew(activity, setting.globSetting.screenCanSuspend, 0, isInit);
        }
        if (getOwner() != null) {
            getOwner().resetKJViewerEnv();
        }
        if (frame != null) {
            // Keeps the bottom bar's night-mode state in step with readingIsDaytimeMode after the
            // environment changes.
            frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
        }
    }

    @Override
    public boolean asyncOpenFile(String filePath, Bookmark bookmark, int cmd) {
        // The previous screenshot is recycled first. When a document is open, the current view is
        // captured, so that createBmpAnimator can later animate from the old page to the newly
        // opened one.
        clearLastScreen();
        if (isOpen()) {
            lastScreen = createScreenShots(getActiveView());
        }
        // The file is opened by the async task; this method returns true however that open turns
        // out.
        AndroidAsyncTaskOpenFile.openFile(activity, this, filePath, bookmark, cmd);
        return true;
    }

    @Override
    public boolean onViewerCmd(int cmd) {
        // Each command is offered first to the frame, then the owner host, then the open document;
        // the first one that returns true ends handling. Only unclaimed commands reach the switch
        // below.
        if (frame != null && frame.onViewerCmd(cmd)) {
            return true;
        }
        if (owner != null && owner.onViewerCmd(cmd)) {
            return true;
        }
        if (isOpen() && doc.onViewerCmd(cmd)) {
            return true;
        }
        // Many cases record an analytics event before running their action. Cases that end in
        // break, namely 163 to 168 and 171, run their action but still return false from the end
        // of the method.
        switch (cmd) {
            case 100:
                UmengEventService.recordSubscribeBook();
                batchChapterDown();
                return true;
            case 101:
                UmengEventService.recordSearchTextAll();
                onCmd_Search();
                return true;
            case 102:
                onCmd_Quit();
                return true;
            case 103:
                UmengEventService.recordGestureKey();
                onCmd_GestureSetting();
                return true;
            case 104:
                UmengEventService.recordAddBookMark();
                onCmd_AddBookmark();
                return true;
            case 107:
                onCmd_Menu();
                return true;
            case 109:
                onCmd_OpenFile();
                return true;
            case 110:
                UmengEventService.recordFeedBack();
                onCmd_Feedback();
                return true;
            case 111:
                onCmd_ShowChapter();
                return true;
            case 119:
                UmengEventService.recordRotateScreen();
                // Command 119 rotates the screen and then falls through into the shared return
                // true. Commands 112 and 118 are consumed with no action.
                onCmd_RotateScreen();
                // fall through
            case 112:
            case 118:
                return true;
            case 120:
                setFullScreen(!setting.isFullScreenMode());
                return true;
            case 123:
                onCmd_NavigateFront();
                return true;
            case 124:
                onCmd_NavigateBack();
                return true;
            case 125:
                onCmd_ShowUserGruid();
                return true;
            case 126:
                UmengEventService.recordDocumentEncode();
                onCmd_ChooseCharset();
                return true;
            case 128:
                // Category 13 makes showOptionsMenu only leave full-screen mode; it builds no
                // toolbox.
                showOptionsMenu(13);
                return true;
            case 129:
                onCmd_Share();
                return true;
            case 130:
                onCmd_ShowInnerFiles();
                return true;
            case 133:
                UmengEventService.recordShowSetting();
                onCmd_AdjustBrightness();
                return true;
            case 134:
                onCmd_ReadSetting();
                return true;
            case 136:
                UmengEventService.recordPaperPattern();
                onCmd_ChooseTools();
                return true;
            case 137:
                onCmd_QuickSetting();
                return true;
            case 139:
                onCmd_Html2Txt();
                return true;
            case 140:
                onCmd_Txt2Html();
                return true;
            case 141:
                UmengEventService.recordPutDesktop();
                onCmd_PinToStart();
                return true;
            case 142:
                UmengEventService.recordTextComposition();
                onCmd_TypesetType();
                return true;
            case 143:
                UmengEventService.recordFontsSetting();
                onCmd_Font();
                return true;
            case 144:
                UmengEventService.recordNightMode();
                onCmd_DayNeightMOde();
                return true;
            case 145:
                UmengEventService.recordJianTurnFan();
                onCmd_ChineseCovertMode();
                return true;
            case 146:
                UmengEventService.recordDefaultDetting();
                onCmd_ResetSetting();
                return true;
            case 147:
                UmengEventService.recordPlugManager();
                onCmd_PluginSetting();
                return true;
            case 148:
                onCmd_ScreenSetting();
                return true;
            case 151:
                UmengEventService.recordReaderHabit();
                onCmd_Habit_Seting();
                return true;
            case 152:
                UmengEventService.recordLayoutStyle();
                onCmd_UIPage_Seting();
                return true;
            case 153:
                UmengEventService.recordBookDetails();
                // Commands 153 to 158 all go to onlineBookMenuCmd, which opens the matching online
                // page or dialog.
                onlineBookMenuCmd(cmd);
                return true;
            case 154:
                UmengEventService.recordCommentBook();
                onlineBookMenuCmd(cmd);
                return true;
            case 155:
                onlineBookMenuCmd(cmd);
                return true;
            case 156:
                UmengEventService.recordQuickRecharge();
                onlineBookMenuCmd(cmd);
                return true;
            case 157:
                UmengEventService.recordUserCenter();
                onlineBookMenuCmd(cmd);
                return true;
            case 158:
                onlineBookMenuCmd(cmd);
                return true;
            case 160:
                UmengEventService.recordChangeCharge();
                changePayMode();
                return true;
            case 161:
                batchChapterDown();
                return true;
            case 163:
            case 164:
            case 165:
            case 166:
            case 167:
                // Commands 163 to 167 pick the store page inside gotoBookstore.
                gotoBookstore(cmd);
                break;
            case 168:
                UmengEventService.recordAdvanceSetting();
                seniorSeting();
                break;
            case 171:
                // 听书
                txtReadIndex = 0;
                if (doc instanceof TextDocument && (isFormat("TXT") || isFormat("KOT"))) {
                    initListenReading(AndroidHardware.networkIsAvailable(activity));
                    UmengEventService.ReadingOpen();
                    break;
                }
                ToastHelper.show(activity, R.string.reading_open_faild);
                break;
            case 173:
                showOneShare();
                return true;
            case 174:
                onCmd_ZoomMode();
                return true;
            case 176:
                onCmd_ReadByKRComic();
                return true;
            case 197:
                onCmd_OnlineUpdate();
                return true;
            default:
                break;
        }
        return false;
    }

    private void showOneShare() {
        // The share dialog gets the online book's name and id. Both stay null when the KOT file
        // has no online resource. The dialog is shown with setWhere(3), and a click count and an
        // analytics event are recorded.
        if(doc==null)
            return;
        IKJTextFile itextfile=((TextDocument)doc).getITextFile();
        OnlineResource networkResource =((KJTextFileKot)itextfile).getOnlineResource();
        String name =null;
        String id=null;
        if(networkResource!=null){
            name =networkResource.name;
            id =networkResource.id;
        }
        ShelfDailyShareDialog dialog=new ShelfDailyShareDialog(activity);
        dialog.setWhere(3);
        dialog.setBookId(id);
        dialog.setBookName(name);
        dialog.show();
        UserAnalyseCountUtil.onClickCount(activity , "br_share");

        UmengEventService.OneShareFromBookReader();
    }

	/** 排版高级选项
	 */
	private void seniorSeting() {
		// The settings activity is launched with request code 107. onActivityResult reloads the
		// settings for that code. A particular channel name selects the lighter settings activity.
		Activity activity = getActivity();
		Intent intent;
		if (ChannelInfo.isSameChannel(activity, "Meizu")) {
			intent = new Intent(activity, AppSettingLightActivity.class);
		} else {
			intent = new Intent(activity, AppSettingActivity.class);
		}
		activity.startActivityForResult(intent, 107);
	}

	  /**   跳转到在线书城
     */
    private void gotoBookstore( int flags) {
		Activity activity = getActivity();
		// Nothing is opened without a network connection, where the user is prompted instead, or
		// without a login. A flag outside 163 to 167 leaves url null, and the empty check then
		// skips opening any page.
		if (!AndroidHardware.networkIsAvailable(activity)) { // 网络不通
			ApplicationInfo.youNeedToOpenNet(activity);
		} else { // 网络通
			if(ApplicationInfo.logined(activity)){
				String url = null;
				 switch (flags) {
				 case 163://每日福利
					 url= ApplicationInfo.nbsApi.getActivityUrl(activity,"User/Signin");
						UmengEventService.recordEveryDayWelfare();
					break;
				 case 164://免费读书
					 url= ApplicationInfo.nbsApi.getFreeBookUrl(activity);
						UmengEventService.recordFreeBook();
					break;
				 case 165://排行
					 url= ApplicationInfo.nbsApi.getRankUrl(activity);
					break;
				 case 166://分类列表
					 url= ApplicationInfo.nbsApi.getClassifyList(activity);
					break;
				 case 167://分类
					 url= ApplicationInfo.nbsApi.getClassifyUrl(activity);
					break;
				}
				 if(!StringUtil.isEmpty(url))
					 OnlineBookStoreActivity.open(activity, url,null,null,R.string.recent_page_book_store);
			}
		}
	}

	/**
	 * 批量下载后续章节
	 */
	private void batchChapterDown() {
		// Only online KOT books are handled. A subscription record is built for the chapter after
		// the current one and handed to BatchDownMenuCharge, which shows the batch-download menu.
		if (!isFormat("KOT")) {
			return;
		}
		
		final Activity activity = getActivity();
		if (!AndroidHardware.networkIsAvailable(activity)) { // 网络不通
			ApplicationInfo.youNeedToOpenNet(activity);
		} else { // 网络通
			if(ApplicationInfo.logined(activity)) {
				KJTextFileKot kot = (KJTextFileKot) ((TextDocument)doc).getITextFile();
				OnlineResource resource = kot.getOnlineResource();
				final SubscribeChapterInfo info;  // 认购书籍实体信息
				{
					int index = kot.getCurOpenInnerFileIndex();
					// 如果读的是最后一章
					if (index >= resource.getItemCount() - 1) {
						ToastHelper.show(activity, R.string.tips_end_of_chapter, 3000);
						return ;
					}
					// 获得将要认购章节内容
					OnlineResourceItem item = (OnlineResourceItem)kot.getNextInnerFile();
					if (ValueUtil.isEmpty(item)) return ; // 如果下一章不存在
					// Only the next inner file's index is kept. The item is then looked up again
					// through the online resource, so the id and title come from the resource's
					// own list.
					index = item.index;
					
					item = resource.getItem(index);
					if (item == null) {
						return;
					}
					
					String origid = resource.id;
					String title = resource.name;
					String chapterId = item.id;
					String chapterTitle = item.title;
					int maxCount = resource.getItemCount();
					// The record carries the book id and name, the chapter id and title, the total
					// chapter count and purchase state 3.
					info = new SubscribeChapterInfo(index, origid, title, chapterId, chapterTitle);
					info.setMaxCount(maxCount);
					info.setBuyChapterState(3);
				}
				
				BatchDownMenuCharge charge = new BatchDownMenuCharge(activity);
				
				charge.setSubscribeInfo(info);
				charge.onClickBatchDownMenu(null);
			} else {
				Toast.makeText(activity, "请登录后再进行离线下载", Toast.LENGTH_SHORT).show();
			}
		}
	}

    /**
     * 对话框显示
     *
     */
    private void dlgEntireDownload(final Context context) {
        // Shows a confirmation built from the dlg_entire_book_download layout. The positive button
        // closes the dialog and starts onCmd_DownLoad; the negative label is rendered from an HTML
        // string resource.
        final String cancelDownload = context.getString(R.string.cancel_download_txt);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //加载布局
        View layout = inflater.inflate(R.layout.dlg_entire_book_download, null);
        AlertDialog dlg = new AlertDialog(context);
        dlg.setView(layout);
        dlg.setPositiveButton(R.string.ok_entire_download_txt, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onCmd_DownLoad();
            }
        });
        dlg.setNegativeButton(Html.fromHtml(cancelDownload), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dlg.clearBlurBehind();
        dlg.show();
    }

    /**
     * 针对包月用户, 提供切换包月和购买方式
     *
     */
    private void changePayMode() {
        // Only online KOT books are handled. The confirm button reads the book id from the
        // document's online resource and asks the store API to change the pay mode for that id.
        if(!isFormat("KOT")) {
            return;
        }

        final Activity act = getActivity();
        View root = LayoutInflater.from(act).inflate(R.layout.ctr_change_pay_mode_dialog, null);

        UIFactory.showBuyBookTips(
                getActivity(),
                root,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();//关闭对话框
                        OnlineResource resource = ((KJTextFileKot)((ITextDocument)doc).getITextFile()).getOnlineResource();
                        // An id that does not parse as a long leaves origId at 0, and the handler
                        // then returns without calling the API. For example, "abc" fails to parse
                        // and nothing is sent.
                        long origId = 0;
                        try {
                            origId = Long.parseLong(resource.id);
                        } catch (Exception e) {}
                        if (origId == 0) {
                            return;
                        }
                        ApplicationInfo.nbsApi.changePayMode(act, origId);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();//关闭对话框
                    }
                });
    }

	/**
	 * 处理在线工具菜单项
	 * 在线书的 书籍信息, 书评, 活动, 充值中心, 用户中心, 客服中心
	 */
	private void onlineBookMenuCmd(int cmd) {
		// The network is checked first. Codes 153, 154, 155 and 157 build a store URL and open it
		// in the store activity, 156 opens recharge, and 158 shows a service dialog when one can
		// be created. Any other code does nothing.
		Activity activity = getActivity();
		if (!AndroidHardware.networkIsAvailable(activity)) { // 网络不通
			ApplicationInfo.youNeedToOpenNet(activity);
		} else { // 网络通
			Dialog dialog = null;
			String url = null;
			switch (cmd) {
			case 153: // 书信息
				// 调用web
				url = ApplicationInfo.nbsApi.getBookDetailUrl(activity, getOnlineBookId(), "rd_bdn");
				OnlineBookStoreActivity.open(activity, url,null,null,R.string.recent_page_book_store);
				break;
			
			case 154: // 书评
				// 调用web
				url = ApplicationInfo.nbsApi.getBookComment(activity, getOnlineBookId());
				OnlineBookStoreActivity.open(activity, url,null,null,R.string.recent_page_book_store);
				break;
				
			case 155: // 活动
				// 调用web
				url = ApplicationInfo.nbsApi.getActivityUrl(activity);
				OnlineBookStoreActivity.open(activity, url,null,null,R.string.recent_page_book_store);
				break;
				
			case 156: // 充值中心
				ChargeCenter.recharge(activity);
				break;
				
			case 157: // 用户中心
				//调用web
				url = ApplicationInfo.nbsApi.getUserUrl(activity);
				OnlineBookStoreActivity.open(activity, url,null,null,R.string.recent_page_book_store);
				break;
				
			case 158: // 客服中心
				dialog = UIFactory.createCustomServiceDlg(activity);
				if(dialog != null)
					dialog.show();
				break;
				
			}
		}
	}
	
	/**
	 * Reads the id through the document's text file as a KOT file, so it needs an open online text
	 * document.
	 */
	private String getOnlineBookId() {
		return ((KJTextFileKot)((ITextDocument)doc).getITextFile()).getOnlineResource().id;
	}

	 /** 阅读设置
     */
    public void onCmd_ReadSetting() {
        // Each setting dialog follows the same pattern: leave auto-scroll or selection through
        // setNormalMode, go full screen, then show a TabDialog. The key given to
        // enableRecordLastPos is separate for each dialog.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        dlg.addTabView(new ScreenSettingPage(activity, this), activity.getString(R.string.page_screen));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("ReadSetting");
        dlg.show();
    }

    /** 排版设置
     */
    public void onCmd_TypesetType() {
        // Shows the typesetting page on its own tab, using the TypesetSetting key.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        dlg.addTabView(new TypesettingPage(activity, this), activity.getString(R.string.page_typesetting));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("TypesetSetting");
        dlg.show();
    }

    /** 屏幕设置
     */
    public void onCmd_ScreenSetting() {
        // Shows screen and gesture-brightness tabs together under the ScreenSetting key.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        ScreenSettingPage screenSettingPage = new ScreenSettingPage(activity, this);
        GestureBrightnessPage gestureBrightnessPage = new GestureBrightnessPage(activity, this);
        dlg.addTabView(screenSettingPage, activity.getString(R.string.page_screen));
        dlg.addTabView(gestureBrightnessPage, activity.getString(R.string.page_gesture));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("ScreenSetting");
        dlg.show();
    }

    /** 亮度设置
     */
    public void onCmd_AdjustBrightness() {
        // Shows only the screen page and, unlike the other setting dialogs, does not call
        // enableRecordLastPos.
        setNormalMode();
        setFullScreen(true);
        Activity activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        dlg.addTabView(new ScreenSettingPage(activity, this), activity.getString(R.string.page_screen));
        dlg.clearBlurBehind();
        dlg.show();
    }

    /** 字体设置
     */
    public void onCmd_Font() {
        // Shows two font tabs: font selection and font adjustment.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        FontSettingPage fontSettingPage = new FontSettingPage(activity, this);
        AdjustFontPage adjustFontPage = new AdjustFontPage(activity, this);
        dlg.addTabView(fontSettingPage, activity.getString(R.string.page_font));
        dlg.addTabView(adjustFontPage, activity.getString(R.string.theme_title_font));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("FontSetting");
        dlg.show();
    }

    /** 阅读习惯设置
     */
    public void onCmd_Habit_Seting() {
        // Shows four tabs: assistant, scrolling, click and animation/sound. The settings are saved
        // to StorageService only when the dialog is dismissed, so changes made on any tab persist
        // at that point.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        AssistantPage assistantPage = new AssistantPage(activity, this);
        ReadingScrollPage readingScrollPage = new ReadingScrollPage(activity, this);
        ClickSetingPage clickSetingPage = new ClickSetingPage(activity, this);
        AnimationSoundPage animationSoundPage = new AnimationSoundPage(activity, this);
        dlg.addTabView(assistantPage, activity.getString(R.string.page_assistant_seting));
        dlg.addTabView(readingScrollPage, activity.getString(R.string.page_scroll_seting));
        dlg.addTabView(clickSetingPage, activity.getString(R.string.page_click_seting));
        dlg.addTabView(animationSoundPage, activity.getString(R.string.page_animation_sound_seting));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("AssistantSeting");
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StorageService.instance().saveSetting(setting);
            }
        });
        dlg.show();
    }

    /** 版式设置
     */
    public void onCmd_UIPage_Seting() {
        // Shows font, font-adjust, background and other tabs. Like the habit dialog, it saves the
        // settings when dismissed.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        FontSettingPage fontSettingPage = new FontSettingPage(activity, this);
        AdjustFontPage adjustFontPage = new AdjustFontPage(activity, this);
        AdjustBkgPage adjustBkgPage = new AdjustBkgPage(activity, this);
        OtherSetingPage otherSetingPage = new OtherSetingPage(activity, this);
        dlg.addTabView(fontSettingPage, activity.getString(R.string.page_font));
        dlg.addTabView(adjustFontPage, activity.getString(R.string.theme_title_font));
        dlg.addTabView(adjustBkgPage, activity.getString(R.string.theme_title_bkg));
        dlg.addTabView(otherSetingPage, activity.getString(R.string.page_other_seting));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("UIPageSeting");
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                StorageService.instance().saveSetting(setting);
            }
        });
        dlg.show();
    }

    /** 旋转屏幕
     */
    public void onCmd_RotateScreen() {
        // Switches between the two orientation values: a current orientation of 3 becomes 2, and
        // any other becomes 3. The new value is stored in screenMode before it is applied.
        int mode = AndroidHardware.getActivityOrientation(getActivity()) == 3 ? 2 : 3;
        setting.globSetting.screenMode = mode;
        AndroidHardware.setActivityOrientation(getActivity(), setting.globSetting.screenMode);
    }

    /** 点击设置
     */
    public void onCmd_GestureSetting() {
        // Adds gesture and key tabs. Document type 2 opens directly on tab index 1, the key page,
        // because it is added second; other types open on the default tab.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        dlg.addTabView(new GesturePage(activity, this), activity.getString(R.string.page_gesture));
        dlg.addTabView(new KeyboardPage(activity, this), activity.getString(R.string.page_turn_page));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("GestureSetting");
        if(this.getDocType()!=2) {
            dlg.show();
        }else {
            dlg.show(1);
        }
    }

    /** 快捷设置
     */
    public void onCmd_QuickSetting() {
        // Shows a single zoom-and-brightness tab.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        dlg.addTabView(new ZoomAndBrightnessPage(activity, this), activity.getString(R.string.TBI_QuickSetting));
        dlg.clearBlurBehind();
        dlg.show();
    }

    /** 恢复默认设置
     */
    public void onCmd_ResetSetting() {
        // Auto-scroll is stopped before the confirmation appears. On confirm, the settings are
        // reset using the screen density, synced and saved; the work area is rebuilt from the
        // active view's size; and the environment and theme are reapplied.
        if (isAutoScrollMode()) {
            setNormalMode();
        }
        UIFactory.showConfirmDlg(getActivity(), R.string.TBI_ResetSetting, R.string.reset_setting_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                float density = AndroidHardware.getDensity(AndroidKJViewer.this.getActivity());
                AndroidKJViewer.this.setting.setDefault(density);
                ThemePage.CUR_SEL_ID = -9;
                ApplicationInfo.syncSetting(AndroidKJViewer.this);
                ApplicationInfo.saveSetting();

                View view = getActiveView();
                if (view != null) {
                    // The work area is rebuilt only when a view exists, using its current width
                    // and height, so the defaults apply to the visible page size.
                    initWorkArea(new Rect(0, 0, view.getWidth(), view.getHeight()));
                }
                resetKJViewerEnv(false);
                fireChangeThemeEvent(null);
            }
        }, null);
    }

    /**
     * Does the same reset as onCmd_ResetSetting through a different dialog. It acts only when the
     * confirm button's id is clicked, and then tells the listener "ok".
     */
    public void onCmd_ResetSettingNew(final Activity actity,final UIListener listener) {
        if (isAutoScrollMode()) {
            setNormalMode();
        }

        UIFactory.showResetDlg(actity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_confirm) {
                    float density = AndroidHardware.getDensity(AndroidKJViewer.this.getActivity());
                    AndroidKJViewer.this.setting.setDefault(density);
                    ThemePage.CUR_SEL_ID = -9;
                    ApplicationInfo.syncSetting(AndroidKJViewer.this);
                    ApplicationInfo.saveSetting();

                    View view = getActiveView();
                    if (view != null) {
                        initWorkArea(new Rect(0, 0, view.getWidth(), view.getHeight()));
                    }
                    resetKJViewerEnv(false);
                    fireChangeThemeEvent(null);
                    if (listener!=null){
                        listener.notifyUI("ok");
                    }
                }
            }
        });
    }

    /** 当前是否是日间模式
     */
    public boolean readingIsDaytimeMode() {
        // Mode 0 counts as day mode. A missing setting is also treated as day mode, so callers get
        // true before settings load.
        if(setting == null) {
            return true;
        }
        boolean flag = setting.globSetting.readingFontMode == 0 ? true : false;
        return flag;
    }
    /**
     * 日夜间切换
     */
    public void onCmd_DayNeightMOde() {
        // Toggles between the stored night and day themes. The current padding and horizontal page
        // gaps are kept, and the result is saved.
        if(setting == null) {
            return;
        }
        //在改变日间夜间模式时，记住当前模式下页面边距的值，选择区域默认不会改变
        int oldpageHGap0=setting.workArea.pageHGap0;
        int oldpageHGap1=setting.workArea.pageHGap1;

        Theme theme = null;

        //为非当前主题，设置padding值为原来的
        if(this.readingIsDaytimeMode()){
            theme = setting.txtNeightTheme;
            // The padding is written into the stored night theme object itself, so it carries the
            // current padding the next time it is used as well.
            theme.padding=setting.txtTheme.padding;
            setting.globSetting.readingFontMode = 1;
            //记住当前日间模式
            setting.txtDayTimeTheme = (Theme)setting.txtTheme.clone();
            ThemePage.CUR_SEL_ID = theme.id;
        } else {
            theme = setting.txtDayTimeTheme;
            theme.padding=setting.txtTheme.padding;
            setting.globSetting.readingFontMode = 0;
            if(ThemePage.mIsDIYTheme){
                ThemePage.CUR_SEL_ID = 18;
            }else{
                ThemePage.CUR_SEL_ID = theme.id;
            }
        }
        if(theme == null || setting == null) {
            return;
        }
        //设置亮度
        if(theme.screenLight>0) {
            // Brightness changes only when the target theme stores a positive value; otherwise the
            // current brightness stays.
            this.setBrightness(theme.screenLight);
        }
        // A clone is applied, so later changes to the live theme do not alter the stored day or
        // night theme.
        setting.applyTheme((Theme)theme.clone(), false);
        fireChangeThemeEvent(null);

        //在改变日间夜间模式时，记住当前模式下页面边距的值，选择区域默认不会改变
        setting.workArea.pageHGap0 = oldpageHGap0;
        // The gaps are restored after the theme change and before the work-area event, so layout
        // is recomputed with the margins that were there before the toggle.
        setting.workArea.pageHGap1 = oldpageHGap1;
        fireChangeWorkAreaSizeEvent(null);

        if(frame!=null){
            frame.refreshMenuBar();
        }

        StorageService.instance().saveSetting(setting);
    }

    public void onCmd_ChineseCovertMode() {
        UIFactory.showChineseConvertModeDlg(getActivity(), this);
    }

	/**
	 * 缩放模式
	 */
	public void onCmd_ZoomMode(){
		// Type 2 opens the web-view layout dialog and type 3 opens the picture zoom-mode dialog;
		// every other type does nothing.
		switch (getDocType()) {
			case 2:	 UIFactory.showWebViewLayoutAlgorDlg(activity, this); break;
			case 3:	 UIFactory.createPicZoomModeDlg(activity, this); break;
			default: break;
		}
	}

    public void onCmd_Html2Txt() {
        try {
            // Only a type 2 EPUB is reopened, as EPUB2, by appending "2" to the file path and
            // keeping the inner path. For example, book.epub becomes book.epub2. Errors are
            // printed and otherwise ignored.
            if (getDocType() != 2 || !isFormat("EPUB")) {
                return;
            }

            KJFileUrl url = KJFileUrl.parse((String)doc.getFullPath());
            if (url == null || !url.isValid()) {
                return;
            }

            final String newPath = KJFileUrl.makePath(url.filePath + "2",url.innerFilePath);
            asyncOpenFile(newPath, 109);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public void onCmd_Txt2Html() {
        try {
            // The reverse of onCmd_Html2Txt: a type 1 EPUB2 drops the last character of its path,
            // so book.epub2 opens again as book.epub.
            if (getDocType() != 1 || !isFormat("EPUB2")) {
                return;
            }

            KJFileUrl url = KJFileUrl.parse((String)doc.getFullPath());
            if (url == null || !url.isValid()) {
                return;
            }
            final String newPath = KJFileUrl.makePath(url.filePath.substring(0, url.filePath.length() - 1), url.innerFilePath);
            asyncOpenFile(newPath, 109);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    /** 切换阅读模式
     */
    public void onCmd_ChooseTools() {
        int docType = getDocType();
        // Only document types 1, 3 and 4 switch reading mode.
        if (docType != 1 && docType != 3 && docType != 4) {
            return;
        }
        getActiveView();
        boolean isPaperMode = isPaperMode();

        //切换阅读模式
        int idx = isPaperMode ? 0 : 1;
        KJViewerToolPool pool = doc.getToolPool();
        pool.setActiveTool(pool.get(idx));
        if (docType == 3) {
            setting.globSetting.picDefaultToolName = (String) getActiveTool().getName();
        } else {
            setting.globSetting.txtDefaultToolName = (String) getActiveTool().getName();
        }
        if(frame!=null){
            frame.refreshMenuBar();
        }
    }

    /**设置选择的阅读模式
     */
    public void onCmd_ChoosePageModel(int index){
        int docType = getDocType();
        // Activates the tool at the given pool index and saves its name as the default for
        // pictures or text. For text, the paper-mode state is also recorded in AppManager.
        KJViewerToolPool pool = doc.getToolPool();
        pool.setActiveTool(pool.get(index));
        if (docType == 3) {
            setting.globSetting.picDefaultToolName = (String) getActiveTool().getName();
        } else {
            setting.globSetting.txtDefaultToolName = (String) getActiveTool().getName();
            //换页模式信息记录，做为用户行为分析使用。
            AppManager.getInstance().setPaperMode(isPaperMode());
        }
        if(frame!=null){
            frame.refreshMenuBar();
        }
    }


    public void changePageMode(boolean isPaper){
        try {
            // Index 0 is stored as "Text.PanTool" and index 1 as "Text.DragTool". The names are
            // fixed strings, not read from the activated tools. Any exception, such as when no
            // document is open, is ignored.
            KJViewerToolPool pool = doc.getToolPool();
            if (isPaper){
                pool.setActiveTool(pool.get(0));
                setting.globSetting.txtDefaultToolName = "Text.PanTool";
            }else{
                pool.setActiveTool(pool.get(1));
                setting.globSetting.txtDefaultToolName = "Text.DragTool";
            }
        } catch (Exception e) {

        }
    }




    /** 分享当前图片
     */
    public void onCmd_Share() {
        // Sharing works only for type 3 documents whose format is DIR, that is, single pictures
        // inside a folder-based book.
        if (getDocType() != 3 || !"DIR".equalsIgnoreCase((String)doc.getFormatName())) {
            return;
        }

        KJFileUrl url = KJFileUrl.parse((String)doc.getFullPath());
        String picFile = FileInfo.convertPath(url.filePath, url.innerFilePath);
        String ext = MimeTypeMap.getFileExtensionFromUrl(picFile);
        try {
            // When no extension can be derived from the path, the picture is copied to a temp file
            // named with the inner file's extension, so the shared file carries one. recycle later
            // removes the temp files.
            if (ext == null || ext.length() == 0) {
                ext = FileInfo.getFileExeName(url.innerFilePath);
                File tmpFile = FileSystem.createTempFile("tmp", "." + ext);
                FileSystem.copyFile(picFile, tmpFile.getAbsolutePath(), false);
                picFile = tmpFile.getAbsolutePath();
            }
            if (ext != null && ext.length() > 0) {
                // The share intent grants read permission on the file URI and goes through a
                // chooser titled with the share string. An IOException from the copy ends the
                // method silently.
                Uri attachment = AndroidUtil.fileUri(activity, new File(picFile));
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, attachment);
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                getActivity().startActivity(
                        Intent.createChooser(shareIntent,
                                getActivity().getString(R.string.TBI_Share)));
            }
        } catch (IOException e) {
        }

    }

    /** 文件列表
     */
    public void onCmd_ShowInnerFiles() {
        // Only open composite documents that are not KOT list their inner files. The chosen file
        // comes back to onActivityResult under request code 130 and is opened there.
        if (!isOpen()) {
            return;
        }
        if (!doc.isCompositeFile()) {
			ToastHelper.show(getActivity(), R.string.unsupport_showinnerfiles);
            return;
        }
       
        if(isFormat("KOT")){
        	 ToastHelper.show(getActivity(), R.string.unsupport_showinnerfiles);
        	 return;

        }
        Bundle input = InnerFileActivity.createInputParam((ArrayList<InnerFileInfo>) doc.getInnerFiles(), doc.getCurOpenInnerFile());
        startActivity(130, InnerFileActivity.class, input);
    }

    /** 书签 章节
     */
    public void onCmd_ShowChapter() {
        if (!isOpen()) {
            return;
        }
        // Chapters are shown only for document types 1, 2 and 4, and not while a text selection is
        // active.
        int docType = getDocType();
        if (docType != 1 && docType != 2 && docType != 4) {
            return;
        }
        if (isSelectionMode()) {
            return;
        }


        Bundle bundle = new Bundle();
        // For KOT books, having no network marks the chapter screen as offline. A network
        // connection without a login shows a toast and opens nothing.
        if(isFormat("KOT")){
        	Activity activity = getActivity();
            //判断网络是否打开
            if(!AndroidHardware.networkIsAvailable(activity)) {
                bundle.putBoolean("isOffLine", true);
            }else{
                	//判断是否登陆
                    if (!ApplicationInfo.logined(activity)) {
                    	Toast.makeText(activity, "当前未登录", Toast.LENGTH_SHORT).show();
                        return;
                    }
            }

        }

        // The document is passed to the chapter activity through the static ApplicationInfo.doc,
        // not through the bundle. The result returns under request code 111.
        ApplicationInfo.doc = doc;

        startActivity(111, MChapterActivity.class, bundle);
    }

    /** 显示用户指南
     */
    public void onCmd_ShowUserGruid() {
        // The guide is launched under request code 125, which onActivityResult does not handle, so
        // its result returns false there.
        if (isOpen()) {
            setNormalMode();
        }
        Intent intent = new Intent(getActivity(), WhatNewActivity2.class);
        intent.putExtra("where_whatNewActivity", 2);
        getActivity().startActivityForResult(intent, 125);
    }

    /** 字符编码
     */
    public void onCmd_ChooseCharset() {
        // For an open type 1 document, the dialog is skipped while text is selected; otherwise
        // special modes are left first. Other documents go straight to the charset list.
        if (isOpen() && getDocType() == 1) {
            if (isSelectionMode()) {
                return;
            }
            setNormalMode();
        }
        UIFactory.showCharsetListDlg(getActivity(), this);
    }

    public void onCmd_ChooseCharsetNew(Activity activity){
        // Same as onCmd_ChooseCharset, but the dialog is attached to the caller's activity.
        if (isOpen() && getDocType() == 1) {
            if (isSelectionMode()) {
                return;
            }
            setNormalMode();
        }
        UIFactory.showCharsetListDlg(activity, this);
    }

    /** 主题
     */
    public void onCmd_ThemeSetting() {
        // Shows theme, background, font and margin tabs. The theme tab has a fixed height of 300
        // density-independent pixels, and the last tab is remembered under the class name.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        final ThemePage themePage = new ThemePage(activity);
        themePage.fill(this);
        int height = (int) (AndroidHardware.getDensity(getActivity()) * 300);
        dlg.addTabView(themePage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height), activity.getString(R.string.theme_title_theme));
        dlg.addTabView(new AdjustBkgPage(activity, this), activity.getString(R.string.theme_title_bkg));
        final AdjustFontPage adjustFontPage = new AdjustFontPage(activity, this);
        dlg.addTabView(adjustFontPage, activity.getString(R.string.theme_title_font));
        final MarginSettingPage marginSettingPage = new MarginSettingPage(activity, this);
        dlg.addTabView(marginSettingPage, activity.getString(R.string.page_margin));
        themePage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is not a theme entry and is ignored.
                if (position < 1) {
                    return;
                }

                BookItem lst = (BookItem) themePage.getItemListener().get(position);
                Theme theme = (Theme)lst.data;
                if(theme == null || setting == null) {
                    return;
                }
                // A type 0 theme whose image resource is 5 switches to reading mode 1 and
                // snapshots the current day theme. Any other theme sets mode 0, and the menu bar
                // is refreshed only when the mode actually changes.
                if(lst.type == 0 && theme.bkg.useImage) {
                    if(theme.bkg.getBkImageRes() == 5) {
                        setting.globSetting.readingFontMode = 1;
                        //记住当前日间模式
                        setting.txtDayTimeTheme = (Theme)setting.txtTheme.clone();
                        if(frame!=null){
                            frame.refreshMenuBar();
                        }
                    } else if(setting.globSetting.readingFontMode != 0) {
                        setting.globSetting.readingFontMode = 0;
                        if(frame!=null){
                            frame.refreshMenuBar();
                        }
                    }
                } else {
                    if(setting.globSetting.readingFontMode != 0) {
                        setting.globSetting.readingFontMode = 0;
                        if(frame!=null){
                            frame.refreshMenuBar();
                        }
                    }
                }
                // A clone is applied and the font and margin tabs are refreshed, so the open
                // dialog shows the new theme's values.
                setting.applyTheme((Theme)theme.clone(), false);
                fireChangeThemeEvent(null);
                adjustFontPage.refresh();
                marginSettingPage.refresh();
            }
        });
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos(getClass().getName());
        dlg.show();
    }

    public void onCmd_ThemeSettingNew(ThemePage themePage,int position){
        // Does the same theme selection as the dialog's click handler, but also keeps the
        // horizontal page gaps and updates the bottom bar's night state. For TXT books with ads,
        // it resets the advert view settings.
        BookItem lst = (BookItem) themePage.getItemListener().get(position);
        Theme theme = (Theme)lst.data;
        if(theme == null || setting == null) {
            return;
        }
        int oldpageHGap0=setting.workArea.pageHGap0;
        int oldpageHGap1=setting.workArea.pageHGap1;

        if(lst.type == 0 && theme.bkg.useImage) {
            if(theme.bkg.getBkImageRes() == 5) {
                setting.globSetting.readingFontMode = 1;
                //记住当前日间模式
                setting.txtDayTimeTheme = (Theme)setting.txtTheme.clone();
                if(frame!=null){
                    frame.refreshMenuBar();
                }
            } else if(setting.globSetting.readingFontMode != 0) {
                setting.globSetting.readingFontMode = 0;
                if(frame!=null){
                    frame.refreshMenuBar();
                }
            }
        } else {
            if(setting.globSetting.readingFontMode != 0) {
                setting.globSetting.readingFontMode = 0;
                if(frame!=null){
                    frame.refreshMenuBar();
                }
            }
        }

        setting.applyTheme((Theme)theme.clone(), false);

        fireChangeThemeEvent(null);
        if (frame!=null)
        frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());

        //如果是广告，即需要重新初始化
        if(isFormat("TXT")&&AdvertDisplayManager.getInstance().mAdNumber>0){
            AdvertDisplayManager.getInstance().resetViewSetting(setting);
        }
        try {
            // The gaps are restored after the theme is applied, and the work-area event is fired;
            // any exception there is ignored.
            setting.workArea.pageHGap0=oldpageHGap0;
            setting.workArea.pageHGap1=oldpageHGap1;
            fireChangeWorkAreaSizeEvent(null);
        } catch (Exception e) {

        }

    }

    /** 插件设置
     */
    public void onCmd_PluginSetting() {
        // Shows official and third-party plugin tabs.
        setNormalMode();
        setFullScreen(true);
        Context activity = getActivity();
        TabDialog dlg = new TabDialog(activity);
        OfficialPluginPage officialPluginPage = new OfficialPluginPage(activity, this);
        ThirdPartyPluginPage thirdPartyPluginPage = new ThirdPartyPluginPage(activity, this);
        dlg.addTabView(officialPluginPage, activity.getString(R.string.page_official_plugin));
        dlg.addTabView(thirdPartyPluginPage, activity.getString(R.string.page_third_party_plugin));
        dlg.clearBlurBehind();
        dlg.enableRecordLastPos("PluginSetting");
        dlg.show();
    }

    /** 在线更新
     */
    public void onCmd_OnlineUpdate() {
        // Starts the update check with the current settings and mode 3.
        OnlineUpdateVerionManager.getInstance().check(getActivity(), setting, 3);
    }

    /** 从首屏运行
     */
    public void onCmd_PinToStart() {
        if (isOpen()) {
            // The read position is saved first, so the newest history entry is this book. Only
            // non-KOT books with history are pinned, using that entry's URL; every other case
            // shows a failure toast.
            saveReadPos(false);
            if(!isFormat("KOT")&&readHis != null && readHis.size() > 0){
                BookUrl url = readHis.getRecent();
                AndroidUtil.pinToStart(getActivity().getApplicationContext(), url.url);
                return;
            }
        }
		ToastHelper.show(getActivity(), R.string.pintostart_fail);
    }

    /** 退出
     */
    public void onCmd_Quit() {
        // Finishing the activity triggers its normal lifecycle; this method does not call exit
        // itself.
        activity.finish();
    }

    @Override
    public boolean onCmd_NavigateFront() {
        // Captures the current view before navigating so the move can be animated. It returns the
        // base result, or false when nothing is open.
        if (isOpen()) {
            clearLastScreen();
            lastScreen = createScreenShots(getActiveView());
            return super.onCmd_NavigateFront();
        }
        return false;
    }

    @Override
    public boolean onCmd_NavigateBack() {
        // Takes the same screenshot before navigating back, but returns false even after the base
        // navigation runs.
        if (isOpen()) {
            clearLastScreen();
            lastScreen = createScreenShots(getActiveView());
            super.onCmd_NavigateBack();
        }
        return false;
    }

    /** 高级设置
     */
    public void onCmd_Menu() {
        // Settings are saved before the settings activity opens, so it reads current values. Its
        // result under code 107 reloads them.
        saveSetting();
        if (ChannelInfo.isSameChannel(getActivity(), "Meizu")) {
            startActivity(107, AppSettingLightActivity.class, null);
        }else {
            startActivity(107, AppSettingActivity.class, null);
        }
    }


    /** 打开在线书的书详情
     */
    public void onCmd_OpenOnlineBookDetailPage() {
        // Only KOT books are handled. The read position is saved, then the detail page opens for
        // the online resource's id when a URL is returned.
        if (!isFormat("KOT")) {
            return;
        }
        saveReadPos(true);

        String id = ((KJTextFileKot)((TextDocument)doc).getITextFile()).getOnlineResource().id;
        String url = ApplicationInfo.nbsApi.getBookDetailUrl(getActivity(), id, "rd_bdn");
        if (url != null) {
            OnlineBookStoreActivity.open(getActivity(), url,null,null,R.string.recent_page_book_store);
        }
    }

    /** 显示当前图书的名称与路径
     */
    public void onCmd_OpenFile() {
        String fullPath = null;
        // Local open documents show their file name and full path. Network files, or having no
        // document open, show fixed "not found" texts instead.
        if (isOpen() && !doc.isNetFile()) {
            fullPath = (String) doc.getFullPath();
        }
        KreaderDialog dlg = new KreaderDialog(frame.getContext());
        if (fullPath != null) {
            dlg.show(FileInfo.getFileName(fullPath), "图书路径: " + fullPath);
        } else {
            dlg.show("未获取到图书名", "未获取到图书路径");
        }
    }

    //查询
    public void onCmd_Search() {
        // Delegates to the activity's search request; it does nothing without an activity.
        Activity activity = getActivity();
        if (activity != null) {
            activity.onSearchRequested();
        }
    }

    /** 反馈
     */
    public void onCmd_Feedback() {
        // The feedback activity is started in a new task.
        getActivity().startActivity(
                new Intent(getActivity(), FeedbackActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** 在线书整本下载
     */
    public void onCmd_DownLoad() {
        // The download starts only for an open, non-selecting TextDocument whose KOT file's online
        // resource supports whole-book download, beginning from the current chapter index. Every
        // other case ends in the unsupported toast.
        boolean processed = isOpen() && !isSelectionMode();
        if (processed) {
        	 if(!(doc instanceof TextDocument)) {
        		 processed = false;
        	 } else {
        		 IKJTextFile textfile = ((TextDocument)doc).getITextFile();
        		 if(textfile instanceof KJTextFileKot) {
        			 KJTextFileKot textFileKot = (KJTextFileKot)textfile;
        			 OnlineResource  onlineResource = textFileKot.getOnlineResource();
        			 if(onlineResource.supportEntireDownload) {
        				 int index =textFileKot.getCurOpenInnerFileIndex();
             			new ChargeCenter(getActivity()).readingDownLoadBook(onlineResource,index); 
        			 }else {
        				 processed = false;
        			 }
        		 } else {
        			 processed = false;
        		 }
        	}

        } 

        if(!processed) {
        	 String unsupprt=  activity.getResources().getString(R.string.unsupport_entired_ownload);
        	 ToastHelper.show(activity, unsupprt);
        }
    }

    /** 在线书评
     */
    public void onCmd_Commet() {
        // Needs an open document and no active selection. The document is read as a TextDocument;
        // only a KOT file gets a comment page, and anything else shows the unsupported toast.
        if (!isOpen()) {
            return;
        }
        if (isSelectionMode()) {
            return;
        }
        boolean processed = false;
        {
            IKJTextFile itextfile = ((TextDocument)doc).getITextFile();
            if (itextfile instanceof KJTextFileKot) {
                KJTextFileKot textFileKot = (KJTextFileKot)itextfile;
                OnlineResource networkResource = textFileKot.getOnlineResource();
                String location = NBSConstant.URL_BOOK_STORE + "BookDetail/comment/" + networkResource.id;
                // The one-argument URLEncoder.encode uses the platform's default charset to escape
                // the token.
                location  = location  + "?tk=" + URLEncoder.encode(ApplicationInfo.nbsApi.getToken());
                location  = location  + "&ak=YOUR_APP_KEY";
                location  = location  +"&lw=ul";
                location  = location  + "&ism=1";
                
                OnlineBookStoreActivity.open(activity, location,null,null,R.string.unsupport_comment);
                processed = true;
            }
        }
        if (!processed) {
        	String unsupprt=  activity.getResources().getString(R.string.unsupport_comment);
            ToastHelper.show(activity, unsupprt);
        }
    }

    /** 选择百分比跳转窗口
     */
    public void onCmd_ShowPercent() {
        // For type 1, special modes are left only when no selection is active. Types 2 and 4 go
        // straight to the dialog, and other types show nothing. The dialog is kept in
        // seekFilePosDialog.
        if (isOpen()) {
            int docType = getDocType();
            if (docType == 1) {
                if (!isSelectionMode()) {
                    setNormalMode();
                }
            } else if (docType != 2 && docType != 4) {
                return;
            }
            seekFilePosDialog = UIFactory.showSeekFilePosDlg(activity, this);
        }
    }

    /** 在漫画中阅读
     */
    public void onCmd_ReadByKRComic() {
        // Only picture documents (type 3) are handled. When installComicPlugin returns true, the
        // method stops there; otherwise the plugin is started with the format, file path and inner
        // path under request code 176.
        if (getDocType() != 3) {
            return;
        }
        if (PluginUtil.installComicPlugin(getActivity()))
            return;
        KJFileUrl url = KJFileUrl.parse((String) doc.getFullPath());
        PluginUtil.startComicPlugin(getActivity(), (String) doc.getFormatName(), url.filePath, url.innerFilePath, 176);
    }

    /** 添加书签
     */
    public void onCmd_AddBookmark() {
        // An online book that is not yet in the cloud list first goes through the add-to-bookshelf
        // dialog. Once it finishes, a KOT book with a resource is added to the cloud, and the
        // bookmark is saved only when that call reports "1". All other books add the bookmark at
        // once.
        if( isOnlineBook && ApplicationInfo.torsazaApp != null && !isExistCloud()) {
            NBSApiCallback callback = new NBSApiCallback() {
                @Override
                public void onFinished(Object resultStr) {
                    // 将在线书添加到云图书
                    OnlineResource networkResource = getOnlineResource();
                    if(isFormat("KOT") && networkResource != null) {
                        NBSApiCallback listener = new NBSApiCallback() {
                            @Override
                            public void onFinished(Object resultStr) {
                                if("1".equals(resultStr)) {
                                    addBookMark(isOnlineBook);
                                    //刷新书架
                                    if (ApplicationInfo.nbookShelfPage != null) {
                                        ApplicationInfo.nbookShelfPage.refresh();
                                    }
                                }
                            }
                        };
                        // The current login state is passed so the sync can choose its path; the
                        // shelf page is refreshed after a successful add.
                        boolean isLogin = ApplicationInfo.nbsApi.isLogin();
                        SyncUtil.addCloudBook(getBookUrl(), networkResource, activity, isLogin, listener);
                    }
                }
            };
            TorsaZaApp app = (TorsaZaApp)ApplicationInfo.torsazaApp;
            app.addBookshelfDlg(callback, true);
        } else {
            addBookMark(isOnlineBook);
        }
    }

    private OnlineResource getOnlineResource() {
        return ((KJTextFileKot) ((ITextDocument) doc).getITextFile()).getOnlineResource();
    }

    /** 判断在线书云图书中是否存在
     */
    private boolean isExistCloud() {
        // Counts as present when the cloud history holds this book's URL, or whenever
        // ChargeCenter.isFirstReadOnlineBook is false. So the bookshelf prompt appears only on a
        // first read of a book absent from the cloud.
        BookUrl readurl = getBookUrl();
        boolean isExist = ApplicationInfo.cloudHistory != null && ApplicationInfo.cloudHistory.find(readurl) != null;
        return isExist || !ChargeCenter.isFirstReadOnlineBook;
    }

    private BookUrl getBookUrl() {
        // Returns null for no document or an empty path. Otherwise it builds a URL carrying the
        // current bookmark and a fresh timestamp.
        if(doc == null) {
            return null;
        }
        String bookFullPath= (String) doc.getFullPath();
        if(ValueUtil.isStrEmpty(bookFullPath)) {
            return null;
        }
        BookUrl url = new BookUrl(bookFullPath);
        url.lastReadBmc = doc.getBookmark();
        url.initTime();
        return url;
    }

    //添加书签
    private void addBookMark(boolean isKotFile) {
        if(isOpen()) {
            // Nothing is added without an open document and a current bookmark. addBookmark
            // returning false means the bookmark already exists; in that case nothing is saved and
            // the exists toast is shown.
            BookmarkWithContent bookmark = doc.getBookmark();
            if (bookmark == null) {
                return;
            }
            bookmark.mTime = System.currentTimeMillis();
            // The store keeps a local book's bookmarks under its reading-history record, which a
            // book opened by path only gets when its position is first saved.
            saveReadPos(true);
            if (doc.addBookmark(bookmark, isKotFile)) {
                doc.saveBookmarks(isKotFile);
                ToastHelper.show(activity, R.string.tips_add_bookmark_succeed);
            } else {
                ToastHelper.show(activity, R.string.tips_add_bookmark_exist);
            }
        }
    }

    @Override
    public void showContextMenu(final KJViewerContextInfo vci) {
        int docType = getDocType();
        // Only a text document (type 1) whose context target is an Annotation gets the floating
        // annotation toolbar; every other case uses the base context menu. The same id array is
        // passed for both arguments.
        if (docType == 1 && vci != null && vci.target != null && (vci.target instanceof Annotation)) {
            final int[] ids = {R.string.anno_menu_change_color, R.string.anno_menu_share, R.string.anno_menu_copy, R.string.anno_menu_delete};
            final int[] ids1 = ids;
            final Annotation anno = (Annotation)vci.target;
            UIFactory.showFloatingTextToolbar(getActivity(), ids, ids1, vci.y, 2, vci.target, new ToolbarClickListener() {
                @Override
                public void onToolbarClick(View v, Object data) {
                    switch (v.getId()) {
                        case R.string.anno_menu_change_color:
                            // A stored colour of 0 means the annotation has none of its own, so
                            // the theme's annotation background colour is offered as the starting
                            // colour.
                            UIFactory.showColorDlg(v.getContext(),
                                    anno.color == 0 ? setting.txtTheme.selTheme.annoBkgColor : anno.color,
                                    R.string.txt_set_theme_bkg_color, true, new ColorPickerDialog.OnColorChangedListener() {
                                        @Override
                                        public void onColorChanged(int color) {
                                            TextDocument textDoc = (TextDocument) doc;
                                            final Annotations annos = textDoc.getAnnotations();
                                            // The annotation is changed and saved only while it is
                                            // still in the document's list, so an annotation
                                            // deleted in the meantime is not written back.
                                            if (annos != null && annos.contains(anno)) {
                                                anno.color = color;
                                                textDoc.saveAnnotations();
                                                refresh(true, null);
                                            }
                                        }
                                    });
                            break;
                        case R.string.anno_menu_share:
                            AndroidUtil.shareText(v.getContext(), anno.desc);
                            break;
                        case R.string.anno_menu_copy:
                            AndroidUtil.copyToClipboard(v.getContext(), anno.desc);
                            break;
                        case R.string.anno_menu_delete:
                            TextDocument textDoc = (TextDocument) doc;
                            final Annotations annos = textDoc.getAnnotations();
                            // Deleting also requires membership in the list; the annotations are
                            // then saved and the page is redrawn.
                            if (annos != null && annos.contains(anno)) {
                                annos.remove(anno);
                                textDoc.saveAnnotations();
                                refresh(true, null);
                            }
                            break;
                    }
                }
            });
            return;
        }
        super.showContextMenu(vci);
    }


    /** 选项菜单
     *
     * @param id 选项id
     */
    public void showOptionsMenu(int id) {
        // Category 13 only leaves full-screen mode. Other ids open a toolbox with that category's
        // enabled commands. The read position is saved in every case.
        if(isOpen()){
            setNormalMode();
        }

        if (13 == id) {
            if (setting.isFullScreenMode()) {
                setFullScreen(false);
            }
        }else {
            int cmds[] = getViewerCmdByCategory(id);
            UIFactory.showToolbox(activity, this, cmds);
        }
        
        saveReadPos(true); // 保存阅读的位置
    }

    private int[] getViewerCmdByCategory(int id) {
        // Id 11 picks the end-of-file commands and id 12 the beginning-of-file commands, with a
        // separate list for composite files. Disabled commands are dropped and the order is kept;
        // for example, [a, b, c] with b disabled gives [a, c]. An unknown id, or no enabled
        // command, returns null.
        boolean isCompositeFile = (doc != null && doc.isCompositeFile());
        int cmds[] = null;

        switch (id) {
        case 11:
            cmds = isCompositeFile ? Toolbar.CATEGORY_CONTEXT_END_OF_COMPOSITE_FILE_CMDS
                    : Toolbar.CATEGORY_CONTEXT_END_OF_FILE_CMDS;
            break;
        case 12:
            cmds = isCompositeFile ? Toolbar.CATEGORY_CONTEXT_BEGIN_OF_COMPOSITE_FILE_CMDS
                    : Toolbar.CATEGORY_CONTEXT_BEGIN_OF_FILE_CMDS;
            break;
        }

        int cmdList[] = null;
        if(cmds != null) {
            ArrayList<Integer> list = new ArrayList<Integer>();
            for(int idx = 0; idx < cmds.length; ++idx) {
                if(viewerCmdIsEnable(cmds[idx])) {
                    list.add(cmds[idx]);
                }
            }
            if (list.size() > 0) {
                cmdList = new int[list.size()];
                for(int i = 0; i < cmdList.length; ++i) {
                    cmdList[i] = list.get(i);
                }
            }
        }
        return cmdList;
    }

    @Override
    public TimerTask createTimerTask(long delay, long period, IKJViewerTimerTaskCallback cb) {
        // The task starts immediately with the given delay and period and is returned, so the
        // caller can cancel it.
        AndroidTimerTask task = new AndroidTimerTask(this, cb);
        task.start(delay, period);
        return task;
    }

    /** 释放资源
     */
    @Override
    public void recycle() {
        // Releases the base resources, the temp files made for sharing, the last screenshot, and
        // the animator's cached screenshots.
        super.recycle();
        FileSystem.clearAllTempFile();
        clearLastScreen();
        AndroidBmpAnimator.clearScreenShots();
    }

    /**
     * Screenshot of the previous screen, set by asyncOpenFile and the navigate commands.
     * createBmpAnimator takes it over and clears this field.
     */
    public Bitmap lastScreen = null;

    private final void clearLastScreen() {
        // Recycles only a bitmap that is not already recycled, and always clears the field.
        if (lastScreen != null && !lastScreen.isRecycled()) {
            lastScreen.recycle();
        }
        lastScreen = null;
    }

    /** 创建文档
     *
     * @param docType 文档类型
     */
    @Override
    public IDocument createDocument(int docType) {
        // Text documents (type 1) get the default, drag and selection tools, and picture documents
        // (type 3) get the default and drag tools. Index 1 is the drag tool in both, which
        // changePageMode and onCmd_ChooseTools rely on. Tool 0 is active until the saved default
        // name is found.
        IDocument doc = super.createDocument(docType);
        if (doc != null) {
            try {
                KJViewerToolPool pool = doc.getToolPool();
                switch (docType) {
                    case 1:
                        IKJViewerTool[] tools = {new KJViewerTxtDefaultTool(),
                                new AndroidKJViewerDragTool(),
                                new AndroidKJViewerTxtSelTool(),
                        };
                        pool.init(tools, 0);
                        IKJViewerTool tool = pool.findByName(setting.globSetting.txtDefaultToolName);
                        if (tool != null) {
                            pool.setActiveTool(tool);
                        }
                        break;
                    case 3:
                        tools = new IKJViewerTool[] {
                                new KJViewerPicDefaultTool(),
                                new AndroidKJViewerDragTool(),
                        };
                        doc.getToolPool().init(tools, 0);
                        tool = pool.findByName(setting.globSetting.picDefaultToolName);
                        if (tool != null) {
                            pool.setActiveTool(tool);
                        }
                        break;
                }
            } catch (Error e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return doc;
    }

    /** 设置活动视图
     *
     * @return true: 已设置活动视图; 否则, 没有设置
     */
    public boolean setActiveView(IKJViewerHost view) {
        // Returns true in every case. If the host is unchanged, nothing happens; otherwise the old
        // host is deactivated before the new one is activated. The owner is only read here for the
        // comparison.
        MLog.d("RESOURCE", "******AndroidKJViewer setActiveView(" + ((view == null) ? "null" : "not null") + ")");
        IKJViewerHost curActiveView = getOwner();
        if (curActiveView == view) {
            return true;
        }
        if (curActiveView != null) {
            curActiveView.onActived(this, false);
        }
        if (view != null) {
            view.onActived(this, true);
        }
        return true;
    }

    public View getActiveView() {
        // The owner host is cast to View, so any active host must be a View.
        IKJViewerHost activeHost = getOwner();
        return (activeHost == null) ? null : (View) activeHost;
    }

    /** 设置文件打开状态
     */
    public void changeOpenFileStatus(boolean isOpen) {
        if (frame == null) {
            return;
        }
        frame.setOpenFileStatus(isOpen);
    }


    /** 某个view应用变更后的背景色
     */
    @SuppressLint("NewApi")
    public void changeViewBkg(View view, boolean checkChanged) {
        // Does nothing without a view or an activity. Passing checkChanged clears the cache, so
        // the background is rebuilt even when the theme reports no change.
        if (view == null || activity == null) {
            return;
        }
        if (checkChanged) {
            curBkg = null;
        }
        TextBackground bkg;
        // Picture documents (type 3) take the picture theme's background; every other type uses
        // the text theme's.
        if (getDocType() != 3) {
            bkg = setting.txtTheme.bkg;
        } else {
            bkg = setting.picTheme.bkg;
        }
        if (curBkg != null && !curBkg.isChanged(bkg)) {
            return;
        }

        try {
            // The clone becomes the cache, and the selection colour is reset to the dark colour
            // before a background type is chosen.
            curBkg = (TextBackground) bkg.clone();

            ReadingSelectView.SELECT_COLOR = activity.getResources().getColor(
                    R.color.reading_dark_color);
            int bkgImgRes = curBkg.getBkImageRes();
            if (bkgImgRes != -1
                    && bkgImgRes >= 0
                    && bkgImgRes <= Theme.BKG_IMG.length) {
                // Built-in image resources 5 and 8 switch the selection colour to the hint colour.
                // The resource value is 1-based, so BKG_IMG is indexed with resource - 1.
                if (bkgImgRes == 5 || bkgImgRes == 8) {
                    ReadingSelectView.SELECT_COLOR = activity.getResources().getColor(R.color.reading_hint_color);
                }
                int resId = Theme.BKG_IMG[bkgImgRes - 1];
                Drawable drawable;
                View activity = getActiveView();
                // Once the active view has been laid out (height above 0), the drawable is sized
                // to its measured size; before layout, the full-screen default size is used.
                if (activity != null && activity.getHeight() > 0) {
                    drawable = ResourceManager.createFullScreenDrawable(this.activity, resId, activity.getMeasuredWidth(), activity.getMeasuredHeight());
                } else {
                    drawable = ResourceManager.createFullScreenDrawable(this.activity, resId);
                }
                // API 16 and later use setBackground; older versions use the older
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT >= 16) {
                    view.setBackground(drawable);
                } else {
                    view.setBackgroundDrawable(drawable);
                }
                return;
            }
            if (curBkg.getBkImage() != null) {
                Bitmap autoScaledBitmap = ResourceManager.getAutoScaledBitmap(curBkg.imgName);
                if (autoScaledBitmap != null) {
                    Bitmap bmp;
                    View activity = getActiveView();
                    if (activity != null && activity.getHeight() > 0) {
                        bmp = ResourceManager.createFullScreenBitmap(this.activity, autoScaledBitmap, activity.getMeasuredWidth(), activity.getMeasuredHeight());
                    } else {
                        bmp = ResourceManager.createFullScreenBitmap(this.activity, autoScaledBitmap);
                    }
                    // When scaling produced a new bitmap, the intermediate one is recycled and
                    // only the new one is drawn. When the same bitmap comes back, it is used as it
                    // is.
                    if (bmp != null && autoScaledBitmap != bmp) {
                        autoScaledBitmap.recycle();
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            view.setBackground(new BitmapDrawable(this.activity.getResources(), bmp));
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(bmp));
                        }
                    } else {
                        if (android.os.Build.VERSION.SDK_INT >= 16) {
                            view.setBackground(new BitmapDrawable(this.activity.getResources(), autoScaledBitmap));
                        } else {
                            view.setBackgroundDrawable(new BitmapDrawable(autoScaledBitmap));
                        }
                    }
                    return;
                }

                // 背景图片无法加载时改用模板主题
                setting.txtTheme.setThemeTemplate(9);
                // The cache is updated from the template background, so the colour branch below
                // draws it and the next comparison matches it.
                curBkg = (TextBackground) setting.txtTheme.bkg.clone();
            }
            if (curBkg.bkcFillMode == 0) {
                View activity = getActiveView();
                if (activity != null && activity.getHeight() > 0) {
                    // The view's measured size is also copied into the static KingViewWidth and
                    // KingViewHeight fields.
                    AndroidKJFileView.KingViewWidth = activity.getMeasuredWidth();
                    AndroidKJFileView.KingViewHeight = activity.getMeasuredHeight();
                }
                view.setBackgroundColor(curBkg.bkColor);
            } else {
                int r = Color.red(curBkg.bkColor);
                int g = Color.green(curBkg.bkColor);
                int b = Color.blue(curBkg.bkColor);
                // Each step scales every channel by delta / 255. For example, colour rgb(200, 100,
                // 50) at step 221 becomes rgb(173, 86, 43), with integer division truncating at
                // each step.
                int []delta = {255, 246, 221, 208, 185};
                int []colors = new int[delta.length];
                for (int i = 0; i < colors.length; ++i) {
                    colors[i] = Color.rgb(delta[i] * r / 255, delta[i] * g / 255, delta[i] * b / 255);
                }
                // The fill mode selects the direction from Orient; the five shades run from the
                // full colour to the darkest.
                GradientDrawable gr = new GradientDrawable(Orient[curBkg.bkcFillMode - 1], colors);
                gr.setDither(true);
                view.setBackgroundDrawable(gr);
            }
        } catch (Error e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 生成屏幕截图
     */
    public Bitmap createScreenShots(View toView) {
        // Clears the dirty rectangle before capturing the view into a bitmap.
        setDirtyRect(null);
        return AndroidBmpAnimator.createScreenShots(toView);
    }

    /** 获得视图切换动画
     */
    public AnimationFX getAnimationFX(int cmd) {
        MultimediaSetting mSetting = setting.mediaSetting;
        AnimationFX fx = null;

        // Commands 106 and 116 get the next-page effect, and 105 and 117 the previous-page effect.
        // Pictures use the picture effects. Vertical text uses the private effect objects with
        // values 3 and 4 and the configured duration, so the stored settings stay unchanged.
        // Commands 123, 124, 109 and 120 map to navigation, file-change and full-screen effects,
        // and any other command returns null.
        switch (cmd) {
            case 106:
            case 116:
                switch (getDocType()) {
                    case 3:
                        fx = mSetting.aniFXPicNextPage;
                        break;
                    case 1:
                        if (setting.txtTypeset.isVertical) {
                            if (fxNextPage == null) {
                                fxNextPage = new AnimationFX();
                            }
                            fxNextPage.set(3, mSetting.aniFXTxtNextPage.fxDuration);
                            fx = fxNextPage;
                        } else {
                            fx = mSetting.aniFXTxtNextPage;
                        }
                        break;
                    default:
                        fx = mSetting.aniFXTxtNextPage;
                        break;
                }
                break;

            case 105:
            case 117:
                switch (getDocType()) {
                    case 3:
                        fx = mSetting.aniFXPicPrevPage;
                        break;
                    case 1:
                        if (setting.txtTypeset.isVertical) {
                            if (fxPrevPage == null) {
                                fxPrevPage = new AnimationFX();
                            }
                            fxPrevPage.set(4, mSetting.aniFXTxtPrevPage.fxDuration);
                            fx = fxPrevPage;
                        } else {
                            fx = mSetting.aniFXTxtPrevPage;
                        }
                        break;
                    default:
                        fx = mSetting.aniFXTxtPrevPage;
                        break;
                }
                break;

            case 123:
                fx = mSetting.aniFXNavigateFront;
                break;

            case 124:
                fx = mSetting.aniFXNavigateBack;
                break;

            case 109:
                fx = mSetting.aniFXFileChanged;
                break;

            case 120:
                fx = setting.isFullScreenMode() ? mSetting.aniFXFullScreen : mSetting.aniFXNoneFullScreen;
                break;

        }

        return fx;
    }

    /** 以上一屏截图为背景创建位图动画
     *
     * @param nextBmp 下一屏截图
     * @param animFx 动画效果
     */
    public AndroidBmpAnimator createBmpAnimator(Bitmap nextBmp, AnimationFX animFx) {
        // Ownership of lastScreen passes to the animator. The field is cleared so clearLastScreen
        // cannot recycle a bitmap that is still being drawn; with no usable screenshot, the method
        // returns null.
        if (lastScreen == null || lastScreen.isRecycled()) {
            return null;
        }
        Bitmap backBmp = lastScreen;
        lastScreen = null;
        return createBmpAnimator(backBmp, nextBmp, animFx);
    }

    /** 创建位图动画
     *
     * @param backBmp 上一屏截图
     * @param nextBmp 下一屏截图
     * @param animFx 动画效果
     */
    public AndroidBmpAnimator createBmpAnimator(Bitmap backBmp, Bitmap nextBmp, AnimationFX animFx) {
        AndroidBmpAnimator animator;
        // Both bitmaps are needed. If either is missing, the other is recycled and garbage
        // collection is requested, so the caller must not reuse bitmaps it has passed in.
        if (nextBmp == null || backBmp == null) {
            if (backBmp != null && !backBmp.isRecycled()) {
                backBmp.recycle();
            }
            if (nextBmp != null && !nextBmp.isRecycled()) {
                nextBmp.recycle();
            }
            System.gc();
            return null;
        }
        animator = new AndroidBmpAnimator(this, activity, backBmp, nextBmp, animFx, setting.txtTheme.bkg);
        return animator;
    }

    /** 位图动画绘图, 动画未结束时继续刷新视图
     */
    public void bmpAnimatorDraw(View view, Canvas canvas, AndroidBmpAnimator tempAnimation) {
        if (tempAnimation != null) {
            // The finished state is read before drawing, so the last frame is still drawn once
            // before stop. While unfinished, the view is invalidated again for the next frame;
            // after it finishes, only auto-scroll asks for one more redraw.
            boolean isOver = tempAnimation.isOver();
            try {
                tempAnimation.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
            if (isOver) {
                tempAnimation.stop();
                if (isAutoScrollMode()) {
                    view.invalidate();
                }
            } else {
                view.invalidate();
            }
        }
    }

    /** 当前活动工具是否为拖动工具
     */
    public boolean isPaperMode() {
        // True only when a document is open and the active tool is named Text.DragTool, ignoring
        // case.
        return isOpen() && "Text.DragTool".equalsIgnoreCase((String) getActiveTool().getName());
    }

    /** 是否支持该命令
     */
    @Override
    public boolean viewerCmdIsEnable(int cmd) {
        // Some commands are always enabled. Feedback (110) and 138 depend on the network, and
        // update (197) on the update manager. The others depend on document type and format; for
        // example, 139 needs a type 2 EPUB, matching the guard in onCmd_Html2Txt. Everything else
        // goes to the base class.
        boolean isEnable = true;
        int docType = getDocType();
        switch (cmd) {
            case 103:
            case 133:
            case 134:
            case 143:
            case 144:
            case 145:
            case 146:
            case 147:
                isEnable = true;
                break;

            case 110:   // 反馈
            case 138:
                isEnable = AndroidHardware.networkIsAvailable(getActivity()); // 网络
                break;

            case 112:
                isEnable = docType != 3;
                break;

            case 174:       // 缩放模式
               isEnable = ((docType == 3) || (docType == 2));
               break;

            case 197:       // 在线更新
                isEnable = OnlineUpdateVerionManager.getInstance().isReady(getActivity());
                break;

            case 135:
            case 137:
                isEnable = docType == 3;
                break;

            case 136:        // 阅读模式切换
                isEnable = docType == 1 || docType == 3;
                break;

            case 139:
                isEnable = docType == 2 && isFormat("EPUB");
                break;

            case 140:
                isEnable = docType == 1 && isFormat("EPUB2");
                break;

            case 142:        // 排版
                isEnable =  docType == 1 || docType == 2;
                break;

            default:
                isEnable = super.viewerCmdIsEnable(cmd);
                break;
        }

        return isEnable;
    }

    /**
     * Returns true for every request code listed below and false for any other. Each code matches
     * the startActivityForResult call in this class that used it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 107:
                // Settings edited in the settings activity are reloaded, the environment and work
                // area are reapplied, and a result code of 107 also reloads the reading history.
                settingDao.loadSetting(setting);
                resetKJViewerEnv(false);
                fireChangeWorkAreaSizeEvent(null);
                if (resultCode == 107) {
                    loadReadHistory();
                }
                break;

            case 109:
                if (resultCode != Activity.RESULT_CANCELED) {
                    String localPath = data.getStringExtra("OP_OPEN_FILE_PATH");
                    if (localPath != null) {
                        // A path supported by a plugin goes to the plugin first. A non-zero error
                        // code returns without opening the file; code 2 also finishes this
                        // activity and adds the file to the shelf. Code 0 falls through to a
                        // normal open.
                        if(PluginUtil.isSupported(localPath)) {
                            int errorCode = PluginUtil.startPlugin(getActivity(), localPath, 176);
                            if(errorCode != 0) {
                                if (errorCode == 2) {
                                    getActivity().finish();
                                    UIFactory.addToShelf(getActivity(), localPath);
                                }
                                return true;
                            }
                        }
                        asyncOpenFile(localPath, 109);
                    }
                }
                break;

            case 130:
                if (resultCode != Activity.RESULT_CANCELED) {
                    InnerFileInfo innerFile = (InnerFileInfo) data.getSerializableExtra("OP_CHOOSE");
                    if (innerFile != null) {
                        // The chosen inner file is joined to the document's real path and opened
                        // asynchronously as a file change (109).
                        String filePath = KJFileUrl.makePath((String) doc.getRealPath(), innerFile.innerFilePath);
                        asyncOpenFile(filePath, 109);
                    }
                }
                break;

            case 142:
                if (resultCode != Activity.RESULT_CANCELED) {
                    String fontPath = data.getStringExtra("OP_OPEN_FILE_PATH");
                    if (StorageService.startService(this.activity).addFont(fontPath)) {
                        setting.txtTheme.font.name = "file://" + fontPath;
                        frame.getReaderSetFont().refreshFontSet();
                        fireChangeThemeEvent(null);
                    } else {
                        ToastHelper.show(this.activity, this.activity.getString(R.string.font_exist));
                    }
                }
                break;

            case 152:
                if (resultCode != Activity.RESULT_CANCELED) {
                    Uri originalUri = data.getData();
                    if (originalUri != null) {
                        try {
                            ContentResolver cr = this.activity.getContentResolver();
                            // The data column of the picked image's row is used as its file path. It is
                            // stored in preferences and also set on the theme.
                            Cursor c = cr.query(originalUri, null, null, null, null);
                            String imgPath;
                            try {
                                // Errors from the query or the cursor are swallowed by the outer
                                // catches, which leaves the background unchanged.
                                c.moveToFirst();
                                SharedPreferences prefs = this.activity.getSharedPreferences("kingreaderv3" , Context.MODE_PRIVATE);
                                SharedPreferences.Editor edit = prefs.edit();
                                imgPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                                edit.putBoolean("txt_set_theme_bkg_use_img_v2", true);
                                edit.putString("txt_set_theme_bkg_img_v2", imgPath);
                                edit.commit();
                            } finally {
                                c.close();
                            }
                            setting.txtTheme.bkg.setBkImage(imgPath);
                            fireChangeThemeEvent(null);
                        } catch (Error e) {
                        } catch (Exception e) {
                        }
                    }
                }
                break;

            case 174:
                // The background is rebuilt unconditionally, and the bottom bar's night state is
                // updated.
                changeViewBkg(getActiveView(), true);
                if (frame != null) {
                    frame.getReaderBottomNew().setnightModel(readingIsDaytimeMode());
                }
                break;

            case 111:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // Result codes below 100 carry a chapter choice, 100 carries nothing, and
                    // codes above 100 return an edited bookmark list together with an optional
                    // chosen bookmark.
                    if (resultCode < 100) { // 章节
                        if (isFormat("EPUB")) {
                            // For EPUB, the inner path is a chapter number scaled by
                            // 10,000,000,000 into a position. For example, "3" becomes
                            // 30,000,000,000.
                            long value = Integer.parseInt(((InnerFileInfo) data
                                    .getSerializableExtra("OP_CHOOSE")).innerFilePath) * 10000000000L;
                            doc.setCurPos(value);

                        } else if (isFormat("CHM") || isFormat("EPUB2") || isFormat("KOT")) {
                            // CHM, EPUB2 and KOT open the chosen inner file and record it in
                            // currentFilePath. CHM opens synchronously and the others
                            // asynchronously.
                            InnerFileInfo innerFile = (InnerFileInfo) data.getSerializableExtra("OP_CHOOSE");
                            if (innerFile != null) {
                                String filePath = KJFileUrl.makePath((String) doc.getRealPath(),
                                        innerFile.innerFilePath);
                                currentFilePath = filePath;
                                if (isFormat("CHM")) {
                                    openFile(filePath);
                                } else {
                                    asyncOpenFile(filePath, null, 109);
                                }
                            }

                        } else {
                            // Other formats take the chapter list sent back when the document can
                            // build chapters, then jump to the chosen chapter bookmark.
                            if (doc != null && doc.canBuildChapters()) {
                                ArrayList<BookmarkWithContent> chapters = BookmarkWithContent
                                        .read(data.getByteArrayExtra("OP_CHAPTERS"));
                                if (chapters != null) {
                                    doc.setChapters(chapters);
                                }
                            }
                            BookmarkWithContent bm = (BookmarkWithContent) data
                                    .getSerializableExtra("OP_CHOOSE");
                            if (bm != null) {
                                jumpToBm(bm);
                            }
                        }

                    } else if (resultCode != 100) { // 书签
                        ArrayList<BookmarkWithContent> bookmarks = (ArrayList<BookmarkWithContent>) data
                                .getSerializableExtra("OP_BOOKMARS");
                        if (bookmarks != null) {
                            // The document's list is replaced in place with the returned list and
                            // saved, using the online flag to pick the store.
                            List<BookmarkWithContent> docBms = doc.getBookmarks();
                            docBms.clear();
                            docBms.addAll(bookmarks);
                            doc.saveBookmarks(isOnlineBook);
                        }

                        BookmarkWithContent bm = (BookmarkWithContent) data.getSerializableExtra("OP_CHOOSE");
                        if (bm != null) {
                            // 在线书: 书签不在当前章时先打开对应章节
                            if (isFormat("KOT")) {
                                // The current chapter index is compared as a string with the
                                // bookmark's chapter index. For example, current 4 and bookmark 7
                                // first open chapter "7", then jump. If the comparison throws, the
                                // chapters are treated as different.
                                InnerFileInfo fi = new InnerFileInfo(bm.mChapterName, Long.toString(bm.mChapterIndex), (short) 0, true);

                                boolean sameChapter = false;
                                try {
                                    int curOpenIndex = doc.getCurOpenInnerFileIndex();
                                    String innerfilePath = String.valueOf(curOpenIndex);
                                    sameChapter = innerfilePath.equals(fi.innerFilePath);
                                } catch (Exception e) {
                                }
                                if (!sameChapter) {
                                    String filePath = KJFileUrl.makePath(
                                            (String) doc.getRealPath(), fi.innerFilePath);
                                    currentFilePath = filePath;
                                    openFile(filePath, null, 109);
                                }
                            }
                            jumpToBm(bm); // 跳到对应章节
                        }
                    }
                }
                // Every request 111 result ends by rebuilding the background, whatever the result
                // code was.
                changeViewBkg(getActiveView(), true);
                break;

            case 112:
                try {
                    if (resultCode != Activity.RESULT_CANCELED) {
                        // Follows the same cursor lookup as request 152, but nothing is stored in
                        // preferences, and a null path leaves the background unchanged.
                        Uri u = data.getData();
                        if (u != null) {
                            ContentResolver cr = getActivity().getContentResolver();
                            Cursor c = cr.query(u, null, null, null, null);
                            String imgPath;
                            try {
                                c.moveToFirst();
                                imgPath = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                            } finally {
                                c.close();
                            }
                            if (imgPath != null) {
                                setting.txtTheme.bkg.setBkImage(imgPath);
                                fireChangeThemeEvent(null);
                            }
                        }
                    }
                } catch (Error e) {
                } catch (Exception e) {
                }
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * Extras are added only when a bundle is given. The result returns through the activity to
     * onActivityResult under the same request code.
     */
    protected void startActivity(int requestCode, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    public Activity getActivity() {
        return activity;
    }

    public AndroidKJFileViewFrame getFrame() {
        return frame;
    }

    // 屏幕亮度设置 快捷入口
    public void setBrightness(int brightness) {
        // Stores the level in the settings before applying it, so it persists with the next save.
        setting.globSetting.screenLight = brightness;
        AndroidHardware.setActivityBrightness(getActivity(), brightness);
    }

    @Override
    public void turnPageSoundPlay() {
        // Does nothing when sound effects are off. Each page turn starts a new thread, so playback
        // never blocks the caller.
        if(!setting.mediaSetting.enableSoundFX) {
            return;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    // The lock is shared with exit, so the player cannot be released while this
                    // thread prepares or starts it.
                    synchronized (mediaPlayerLock) {
                        if(mediaPlayer == null) {
                            mediaPlayer = MediaPlayer.create(getActivity(), R.raw.page);
                        }
                        if(mediaPlayer != null) {
                            // After stop, MediaPlayer needs prepare before start, which also
                            // restarts the sound from the beginning. A failure is printed and the
                            // sound is skipped.
                            mediaPlayer.stop();
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
   
    }

    
	/**
	 * Reusable output points filled by calcLinePos.
	 */
	Point start =new Point();
	Point end =new Point();
	/**
	 * Position used to pull TXT text for read-aloud while the reader is in the background. It
	 * advances in steps of 1000.
	 */
	long txtReadIndex = 0; //仅用于听书
	/**
	 * Reading percent saved by onStop; jumpToPersent adds it to the helper's own percent.
	 */
	float stopPersent;
    /**
     * Set at the start of each spoken page to whether the document is at its end. When true,
     * onCompleted does not restart speech after the page turn.
     */
    boolean turnPage; //仅用于听书

	public void calcLinePos() {
		// Only text documents with a current page are handled. The first and last line positions
		// are computed into start and end, and their y values are stored on the page.
		if(doc instanceof TextDocument) {
			TextPage page = ((TextDocument) doc).getPage();
			if (page == null) {
				return;
			}
			page.calcFirstLinePos(start, page.lines.size(), setting);
			page.calcLastLinePos(end, true, setting);
			page.startY = start.y;
			page.endY = end.y;
		}
	}

    public void initListenReading(boolean networkAvailable) {
        // Offline, read-aloud needs at least one of two named local voices, or the user is asked
        // to enable the network. Online, a non-Wi-Fi connection shows a warning; on Wi-Fi, a
        // missing common voice file starts its download.
        if (!networkAvailable) {// 网络不通
            if (!ReadingHelper.checkLocalVoiceIsExist("xiaoyan")
                    && !ReadingHelper.checkLocalVoiceIsExist("xiaochun")) {
                ApplicationInfo.youNeedToOpenNet(activity);
                return;
            }
        } else {
            // 网络通
            if (!AndroidHardware.networkIsWifi(activity)) {// 网络非wifi提示
                ToastHelper.show(activity, R.string.reading_toast_wifi);
            } else if (!ReadingHelper.checkLocalVoiceIsExist("common")){// 没下载common
                ReadingHelper.downCommonJet(new RequestCallBack<File>() {

                    @Override
                    public void onSuccess(ResponseInfo<File> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // A failed download deletes the partial common.jet file so the check above
                        // does not find it later.
                        FileUtils.deleteFile(StorageService.getAppDownloadDir() + "/common.jet");
                    }
                });
            }

        }

        // The saved voice preference selects the bar's button, and its value compared with 1 is
        // passed to the new helper.
        int preference = frame.getReadSetBar().getSharePreference();
        frame.getReadSetBar().setLocalVoiceButtonSelect(preference);

        mReadingHelper = new ReadingHelper(activity, preference == 1);
        mReadingHelper.setIfGetPrefrence(true);
        mReadingHelper.initListenReading((TextDocument)doc);

        mReadingHelper.setReadingListener(new ReadingListener() {
            @Override
            public void onSpeakProgress(int percent, boolean completed) {
            }

            @Override
            public void onSpeakClose() {
                // Closing the speech panel stops read-aloud without the quit toast.
                stopSpeaking(true);
            }

            @Override
            public void onSpeakDown() {
            	//增加xiaochun 下载
                String url = ReadingHelper.LOCAL_VOICE_URL_XIAOCHUN;
                frame.getReadSetBar().showDownDlg(url,"xiaochun",R.id.rb_voice_boy);
            }

            @Override
            public void onSpeakCut(boolean isNet) {
                //如果是在线播放切换到本地，需要弹出下载本地音库对话框
                frame.getReadSetBar().showSetNetDlg(isNet,false);
                
            }

            @Override
            public void onSpeakBegin(int index) {
                
                frame.setspeakSelectViewVisibility(View.VISIBLE);
                if(frame.getCaptionBar().getVisibility() == View.VISIBLE) {
                    frame.showMenu(false);
                }
                
                // Recorded when speech begins, so the completion handler knows not to turn past
                // the last page.
                turnPage = doc.isEof();//如果是最后一页，需停止听书
            }

            @Override
            public void onSpeakPaused() {
            }

            @Override
            public void onSpeakResumed() {
            }

            @Override
            public void onCompleted(String url) {
            	// A completion that carries a URL is ignored; only URL-less completions move
            	// reading forward.
            	if(url != null){
            		return;
            	}
            	
                mReadingHelper.setFastSelectPara(null);
                if (mReadingHelper.getIsBack()){
                    //关闭远程播放器
                    if (mReadingHelper.isSpeaking()) {
                        mReadingHelper.stopSpeaking();
                    }
                	// While in the background, a TXT book advances txtReadIndex by 1000 and stops
                	// once it reaches half the file length. For example, length 10000 allows five
                	// steps up to 5000; each step reloads content from the new index.
                	if(isFormat("TXT") && mReadingHelper.getIsBack())//文件中间
                	{
                		long maxvalue = ((KJTextFileTxt)((TextDocument)doc).getITextFile()).getLength()/2;
                		//对TXT文件需要自己提取
                		txtReadIndex += 1000;
                		//如果超过读取的边界需要停止
                		if(txtReadIndex >= maxvalue){
                			stopSpeaking(false);
                			return;
                		}
                		
                		stopPersent = 0;
                		mReadingHelper.setInReadParagraph(null);
            	        mReadingHelper.setReadPersent(0);
                		mReadingHelper.getChapterContent(txtReadIndex);
                		//从当前有字的地方读取内容
                		mReadingHelper.getBackPageContent();
                		return;
                	}
                    
                }
                //翻到下一页后继续朗读
                if (onViewerCmd(116)) {
                    //关闭远程播放器
                    mReadingHelper.stopSpeaking();
                    if (!mReadingHelper.getIsBack()&&!turnPage) {
                        mReadingHelper.startSpeaking((TextDocument)doc,0);
                    }
                }
            }
        });
	}

	@Override
	public void stopSpeaking(boolean needMessaage) {
		// Does nothing without a helper. Passing false shows the quit toast. If read-aloud is in
		// the background, onResume(true) first moves the view to the spoken position without
		// continuing speech.
		if(mReadingHelper != null){
			if(!needMessaage){
				ToastHelper.show(activity, R.string.reading_quit_toast);
			}
			if (mReadingHelper.getIsBack()){
				 onResume(true);
			}
			super.stopSpeaking(needMessaage);
			frame.setspeakSelectViewVisibility(View.GONE);
			// The voice preference is stored, the speech bar is collapsed if visible, and the
			// helper is cleared so later calls skip read-aloud.
			frame.getReadSetBar().putSharePreference();
			//关闭后需要收缩朗读条
			if(frame.getReadSetBar().getVisibility() == View.VISIBLE){
				frame.showSetBar(false);
			}
			mReadingHelper = null;
		}
	}


    @Override
    public void onPostOpenFile(String filePath, boolean isSuccess, int cmd) {
        // After the base class finishes, active read-aloud on a text document follows page changes
        // from commands 106 and 175. It broadcasts the change, stops the old playback, and either
        // reloads content from the start (background) or restarts speaking at index 0.
        super.onPostOpenFile(filePath, isSuccess, cmd);

        if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking() && doc instanceof TextDocument
                && (cmd == 106 || cmd == 175)) {
            Intent intent = new Intent("com.torsaza.framework.os.android.vicereading.MY_BROADCAST");
            activity.sendBroadcast(intent);
            turnPage = false;
            //关闭远程播放器
            if (mReadingHelper.isSpeaking()) {
                mReadingHelper.stopSpeaking();
            }

            //处理滑屏
            if (mReadingHelper.getIsBack()){
                stopPersent = 0;
                mReadingHelper.setInReadParagraph(null);
                mReadingHelper.setReadPersent(0);
                mReadingHelper.resetParaReadReadPersent();
                mReadingHelper.getChapterContent(0);
                //从当前有字的地方读取内容
                mReadingHelper.getBackPageContent();
            }else {
                mReadingHelper.setSelectIndex(0);
                if (cmd == 105) {
                    mReadingHelper.startSpeaking((TextDocument)doc, 0);
                } else {
                	mReadingHelper.startSpeaking((TextDocument)doc, 0);
                }
            }
        }
    }

    public void onStop() {
        // Only active, unpaused read-aloud with no chapter dialog showing and a document is
        // handled. The reading percent is saved, and a TXT book's position becomes percent ×
        // length / 2. Content is then fetched for the background.
        if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking() && !mReadingHelper.getIsPause() &&
                !AppManager.getInstance().isChapterDlgShow()&&doc!=null) {
            stopPersent = doc.getPercent();
            //txt需要自己提取文字
            if(isFormat("TXT"))
            {
                long maxvalue = ((KJTextFileTxt)((TextDocument)doc).getITextFile()).getLength();
                txtReadIndex = (long) (doc.getPercent() * maxvalue / 2.0F);
                mReadingHelper.getChapterContent(txtReadIndex);
            }
            mReadingHelper.getBackPageContent();
        }
    }

    public void onResume(boolean needPlymade) {
        // Clears the background flag. A paused reader returns at once, and an open chapter dialog
        // jumps to 0.88 and stops. Otherwise the view jumps to the spoken text, continuing from
        // the front page unless needPlymade is true; if there is no text or the match fails,
        // jumpToPersent is used.
        if (mReadingHelper != null && mReadingHelper.getIsOpenSpeaking() ) {
        	mReadingHelper.setIsBack(false);
            if (mReadingHelper.getIsPause()) {
                return;
            }
            mReadingHelper.stopSpeaking();    
            //如果是目录需做特别处理
            if (AppManager.getInstance().isChapterDlgShow()){
            	jumpToPercentage(0.88f);
                return;
            }
            String text = mReadingHelper.getInReadContent();
            if ( text != null) {
                ReadingResumeHelper readingResumeHelp = new ReadingResumeHelper(activity,this);
                final boolean stopReading = needPlymade;
                readingResumeHelp.setJumpToPageListener(new ReadingResumeHelper.JumpToPageListener() {
                    @Override
                    public void onJumpSuccess() {
                        if (!stopReading) {
                            mReadingHelper.setSelectIndex(0);
                            mReadingHelper.getFrontPageContent(0, true);
                        }
                    }

                    @Override
                    public void onJumpFaild() {
                        jumpToPersent();
                    }
                });
                readingResumeHelp.resumeToJump(text);
            } else {
                jumpToPersent();
            }
        }

    }

    private void jumpToPersent() {
        if(mReadingHelper == null)
    	{
    		return;
    	}
        // Jumps to the sum of the saved percent and the helper's own read percent, for example 0.3
        // + 0.05 = 0.35, and resumes from the front page. A sum of 0 or less leaves the view where
        // it is.
        float stopByHandPersent = mReadingHelper.getReadPersent();
        if (stopPersent+stopByHandPersent > 0 ) {
			jumpToPercentage(stopPersent + stopByHandPersent);
            mReadingHelper.setSelectIndex(0);
            mReadingHelper.getFrontPageContent(0, false);
		}
    }
        
}
