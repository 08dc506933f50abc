/*
 * Hosts the reading screen: a frame that stacks the text, HTML and EPUB content views under
 * caption, bottom, settings, search, reading-aloud and progress overlays, all wired to one
 * AndroidKJViewer. Viewer events arrive through viewEventListener and drive which menus show, what
 * the caption contains and, through swichView, which content view is active. Taps on the caption
 * and bottom menus first enter full screen and then run exeCmd after the menu animation delay on
 * the UI handler. The handler given to the constructor schedules the file open once the decor view
 * is laid out, and initAdapter recomputes the viewer's work area on every layout pass. A separate
 * touch layer lets the user drag to pick the paragraph where reading aloud restarts.
 */
package com.torsaza.framework.os.android.ui.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.os.android.ui.main.AndroidEpubView;
import com.torsaza.framework.model.file.format.online.OnlineResource;
import com.torsaza.framework.model.file.format.online.OnlineResourceItem;
import com.torsaza.framework.model.file.format.txt.KJTextFileKot;
import com.torsaza.framework.model.viewer.IKJViewerEventListener;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerEventArgs;
import com.torsaza.framework.model.viewer.KJViewerEventListenerBase;
import com.torsaza.framework.model.viewer.KJViewerOpenFileFailedEventArgs;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.PicDocument;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.config.HtmlSetting;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.model.AndroidKJViewerEventListener;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.util.ChapterDownloadUtil;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.hd.os.android.net.util.JSCatch;
import com.torsaza.framework.os.android.net.util.KOCFileUtil;
import com.torsaza.framework.os.android.service.UmengEventService;
import com.torsaza.framework.os.android.thirdpartyreader.util.ThridPartyStaticManger;
import com.torsaza.framework.os.android.ui.activity.KRSettingActivity;
import com.torsaza.framework.os.android.ui.activity.ResourceManager;
import com.torsaza.framework.os.android.ui.activity.SetDistanceActivity;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.ui.main.config.StorageService;
import com.torsaza.framework.os.android.ui.uicontrols.BottomTipBar;
import com.torsaza.framework.os.android.ui.uicontrols.CaptionBar2;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FloatingPanel;
import com.torsaza.framework.os.android.ui.uicontrols.KReaderBottomNew;
import com.torsaza.framework.os.android.ui.uicontrols.KReaderCacheProgress;
import com.torsaza.framework.os.android.ui.uicontrols.KReaderSetFont;
import com.torsaza.framework.os.android.ui.uicontrols.KReaderSetShowMethod;
import com.torsaza.framework.os.android.ui.uicontrols.KReaderSetTheme;
import com.torsaza.framework.os.android.ui.uicontrols.OnEventListener;
import com.torsaza.framework.os.android.ui.uicontrols.ToastHelper;
import com.torsaza.framework.os.android.ui.view.LoadingFailLayout;
import com.torsaza.framework.os.android.ui.view.ReadingSelectView;
import com.torsaza.framework.os.android.ui.view.ReadingSetBar;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.ScreenUtil;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.os.android.util.SystemBarTintManager;
import com.torsaza.framework.os.android.util.UtilsStyle;
import com.torsaza.framework.os.android.util.ValueUtil;
import com.torsaza.framework.os.android.util.XiaomiUtil;
import com.torsaza.framework.os.android.vicereading.ReadingParagraph;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnTouchListener only for the reading-aloud selection layer: speakSelectView is the
 * one view that registers this frame as its listener, both in initLayout and in
 * setSelectSpeakViewOnTouchListener.
 */
public class AndroidKJFileViewFrame extends FrameLayout implements View.OnTouchListener {
    protected BottomTipBar bottomBar; //底部提示栏
    /**
     * 书籍内容显示栏
     */
    protected AndroidKJFileView mainView;
    protected AndroidKJFileHtmlView htmlView;
    protected AndroidEpubView epubView;
    /**
     * 标题菜单栏
     */
    protected CaptionBar2 captionBar;
    /**
     * 听书界面左右上下操作栏
     */
    protected ReadingSetBar readingSetBar;
    /**
     * 搜索框
     */
    protected AndroidKJFileViewSearchFrame searchBar;
    private KReaderBottomNew kReaderBottomNew;
    private KReaderSetFont kReaderSetFont;
    private KReaderSetTheme kReaderSetTheme;
    private KReaderSetShowMethod kReaderSetShowMethod;
    private KReaderCacheProgress kRCacheProgress;
    private ReadingSelectView speakSelectView;

    protected FloatingPanel floatingPanel;
    /**
     * Set by onOpenFileFailed and cleared by onChangeFile or setOpenFileStatus; while it is true,
     * updateCaption hides caption child 0 and initKJViewer leaves full screen after an
     * unsuccessful open.
     */
    private boolean openFileFaild;
    /**
     * Created during field initialization, before either constructor body runs, so initLayout can
     * hand it to the menus and settings panels; it is never reassigned.
     */
    protected AndroidKJViewer viewer = new AndroidKJViewer(this);
    private String initOpenFilePath = null; //初始打开文件的路径
    private ProgressBar progressBar;
    private Context mContext;

    private WindowManager winMgr;
    /**
     * Delay in milliseconds between starting to hide the menus and running a menu command; both
     * menu listeners and showSearchBar use it.
     */
    private int menubarAniDuration = 110; //菜单弹出时间
    protected LoadingFailLayout reloadView;
    /**
     * Direction of the last page turn made while dragging the reading line; on release, onTouch
     * uses false to restart from the last paragraph of the page just turned to.
     */
    private boolean turnNextPage = true;//监听声音播放时前一页后一页的动作
    private boolean asyncOpenFileResult = false;

    /**
     * Held weakly, so each use calls get() and skips the posted work when the handler is gone; the
     * AttributeSet constructor never sets it, which is why initKJViewer tests it for null.
     */
    private WeakReference<Handler> handlerReference; //UI线程的Handler

    /**
     * 朗读View
     */
    protected ReadingSetBar.OnEventListener readBarEventListener = new ReadingSetBar.OnEventListener() {

        // Maps reading-bar item ids to the reading helper: quit stops speaking, id 0 resumes only
        // when speaking is paused, and each voice button clears the pause state before switching
        // voice by passing an engine string and a voice string. Every branch except quit checks
        // mReadingHelper for null first. Always returns true, so the click counts as handled.
        @Override
        public boolean onClickItem(int id) {
            switch (id) {
                case R.id.quit_reading://停止听书
                    if (viewer != null) {
                        viewer.stopSpeaking(false);
                    }
                    break;
                case 0:
                    if (viewer.mReadingHelper != null && viewer.mReadingHelper.getIsPause()) {
                        viewer.mReadingHelper.resumeSpeaking();
                    }
                    break;
                case R.id.rb_voice_woman:
                    if (viewer.mReadingHelper != null) {
                        readingSetBar.setPauseState(false);
                        viewer.mReadingHelper.setLocalVoiceName("local", "xiaoyan");
                    }
                    break;
                case R.id.rb_voice_boy:
                    if (viewer.mReadingHelper != null) {
                        readingSetBar.setPauseState(false);
                        viewer.mReadingHelper.setLocalVoiceName("local", "xiaochun");
                    }
                    break;
                case R.id.rb_voice_online:
                    if (viewer.mReadingHelper != null) {
                        readingSetBar.setPauseState(false);
                        viewer.mReadingHelper.setVoiceName("cloud", "xiaoyan");
                    }
                    break;
                default:
                    break;

            }
            return true;
        }

        @Override
        public void onSeekBarProgress(int progress) {
            // The progress is passed as a decimal string, so 50 becomes "50"; the pause state is
            // cleared even when there is no reading helper.
            readingSetBar.setPauseState(false);
            if (viewer.mReadingHelper != null) {
                viewer.mReadingHelper.setVoiceSpeed(String.valueOf(progress));
            }
        }

        @Override
        public void onResumeLocalReading(String label) {
            // Resuming means restarting with the voice label chosen in the dialog, after the pause
            // state is cleared.
            if (viewer.mReadingHelper != null) {//resume
                readingSetBar.setPauseState(false);
                viewer.mReadingHelper.setLocalVoiceName("local", label);
            }
        }

        @Override
        public void onPauseLocalReading() {
            if (viewer.mReadingHelper != null) {
                viewer.mReadingHelper.pauseSpeaking();
            }
        }

        @Override
        public void onDialogDimiss() {
            // Re-attaches this frame as the selection layer's touch listener, restoring what
            // setSelectSpeakViewOnTouchListener(false) removes.
            setSelectSpeakViewOnTouchListener(true);
        }
    };

    protected OnEventListener capBarClkListener = new OnEventListener() {
        @Override
        public boolean onClickItem(final View v, final int witch) {
            // A second click inside JSCatch's quick-click window is swallowed but still reported
            // as handled. Every item except 5 enters full screen so the menus start hiding, and
            // exeCmd then runs 110 ms later on the UI handler; item 5 keeps the menus up because
            // exeCmd answers it with captionBar.showMoreMenu.
            if (JSCatch.isJustClick()) {
                return true;
            }

            if (witch != 5) {
                viewer.setFullScreen(true);
            }
            Handler handler = handlerReference.get();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exeCmd(v, witch);
                    }
                }, menubarAniDuration);
            }
            return true;
        }

        @Override
        public boolean onLongPressItem(View view, int id) {
            return true;
        }
    };

    protected IKJViewerEventListener viewEventListener = new KJViewerEventListenerBase() {
        @Override
        public void onChangeScreenMode(final KJViewerEventArgs args) {
            // Closes at most one open settings panel per event, checked in the order font, theme,
            // show method. Entering full screen with no panel open hides the menus; leaving full
            // screen with no panel open shows them and then refreshes the caption and the reading
            // tips. So with the font panel open, a toggle into full screen only closes that panel.
            if (bottomBar.isShown()) {
                showBottomBar(false);
            }
            if (viewer.setting.isFullScreenMode()) {
                if (kReaderSetFont != null && kReaderSetFont.getVisibility() == View.VISIBLE) {
                    showSetFont(false);
                } else if (kReaderSetTheme != null && kReaderSetTheme.getVisibility() == View.VISIBLE) {
                    showSetStyle(false);
                } else if (kReaderSetShowMethod != null && kReaderSetShowMethod.getVisibility() == View.VISIBLE) {
                    showSetShowMethod(false);
                } else {
                    showMenu(false);
                }
            } else {
                if (kReaderSetFont != null && kReaderSetFont.getVisibility() == View.VISIBLE) {
                    showSetFont(false);
                } else if (kReaderSetTheme != null && kReaderSetTheme.getVisibility() == View.VISIBLE) {
                    showSetStyle(false);
                } else if (kReaderSetShowMethod != null && kReaderSetShowMethod.getVisibility() == View.VISIBLE) {
                    showSetShowMethod(false);
                } else {
                    showMenu(true);
                }
                updateCaption();
                showReadTips();
            }
        }

        @Override
        public void onChangeInfo(KJViewerEventArgs args) {
            updateCaption();
        }

        @Override
        public void onChangeBatteryInfo(KJViewerEventArgs args) {
            // Redraws only in full screen mode; while the menus are showing the page is not
            // refreshed for battery changes.
            if (viewer.setting.isFullScreenMode()) {
                viewer.refresh(false, null);
            }
        }

        @Override
        public void onOpenFileFailed(KJViewerOpenFileFailedEventArgs args) {
            // Marks the open as failed and shows at most one toast, chosen in order: no network; a
            // stored failure reason, only when it belongs to the book being read (a reason equal
            // to the literal 请求超时 is also reported to the event service); otherwise a generic
            // timeout message unless the third-party failure flag is set, in which case the flag
            // is only reset and nothing is shown. The caption, default tool and active view are
            // then refreshed as after a successful open.
            openFileFaild = true;
            if (!AndroidHardware.networkIsAvailable(AndroidKJFileViewFrame.this.mContext)) {
                Toast.makeText(AndroidKJFileViewFrame.this.mContext, R.string.tips_network_unavailable, Toast.LENGTH_SHORT).show();
            } else if (ApplicationInfo.openFailedReason != null && ApplicationInfo.openFailedReason.reason != null
                    && ApplicationInfo.readBookId == ApplicationInfo.openFailedReason.bookId) {
                if (ApplicationInfo.openFailedReason.reason.equals("请求超时")) {
                    UmengEventService.OpenFileFailedSocketTimeOut();
                }
                Toast.makeText(AndroidKJFileViewFrame.this.mContext, ApplicationInfo.openFailedReason.reason, Toast.LENGTH_SHORT).show();
            } else if (!ThridPartyStaticManger.isWoFailFlag()) {
                UmengEventService.OpenFileException();
                Toast.makeText(AndroidKJFileViewFrame.this.mContext, "打开文件超时,请稍后重试", Toast.LENGTH_SHORT).show();
            } else {
                ThridPartyStaticManger.setWoFailFlag(false);
            }
            updateCaption();
            setDefaultTool();
            swichView();
        }

        @Override
        public void onChangeFile(KJViewerEventArgs args) {
            // Clears the failure state and hides the reload layout before the caption is
            // refreshed, so updateCaption sees openFileFaild as false. When the static
            // scrollToNextChapter flag is set and the new document is a TextDocument, scrolling
            // restarts with the stop-at-next-chapter flag set.
            openFileFaild = false;
            if (reloadView != null) {
                reloadView.setVisibility(View.INVISIBLE);
            }
            updateCaption();
            setDefaultTool();
            swichView();
            if (TextDocument.scrollToNextChapter) {
                if (viewer != null && viewer.doc != null && viewer.doc instanceof TextDocument) {
                    ((TextDocument) viewer.doc).setScrollNextChapterStop(true);
                    viewer.doc.startScroll();
                }
            }
        }

        @Override
        public void onQuickAdjustment(KJViewerQuickAdjustmentEventArgs args) {
            // Null args are ignored and a finished adjustment only removes the info tip. Otherwise
            // type selects the setting and value must be an Integer for the casts: 1 sets
            // brightness, 2 sets the text font size and shows a tip such as "18P", 3 zooms only
            // when the document type is 3, 150 giving a scale of 1.5, and 4 only shows a tip such
            // as "40%". Any other type does nothing.
            if (args == null)
                return;

            if (args.isAdjustFinished()) {
                hideInfo();
                return;
            }

            switch (args.type) {
                case 1: {
                    int brightness = (Integer) args.value;
                    viewer.setBrightness(brightness);
                }
                break;

                case 2: {
                    int fontSize = (Integer) args.value;
                    showInfo(Integer.toString(fontSize) + "P", args.tipGravity);
                    // The size is written into the shared setting before the theme event fires, so
                    // listeners of that event read the new size.
                    viewer.setting.txtTheme.font.size = fontSize;
                    viewer.fireChangeThemeEvent(args);
                }
                break;

                case 3: {
                    int scale = (Integer) args.value;
                    if (viewer.getDocType() == 3) {
                        ((PicDocument) viewer.doc).setZoomScale(scale / 100.0f);
                    }
                }
                break;

                case 4: {
                    int percent = (Integer) args.value;
                    showInfo(Integer.toString(percent) + "%", args.tipGravity);
                }
                break;
            }
        }

        /**
         * 恢复文档类型的默认工具
         */
        private void setDefaultTool() {
            // Runs after every open, failed or not. The panel is emptied and hidden; in selection
            // mode the document is cast to TextDocument, so selection mode is expected only while
            // a text document is open.
            floatingPanel.clearContent();
            floatingPanel.setVisibility(View.INVISIBLE);
            //恢复默认工具
            if (viewer.isSelectionMode() && viewer.doc != null) {
                ((TextDocument) viewer.doc).setDefaultTool();
            }
        }
    };

    /**
     * 底部菜单事件监听器
     */
    protected OnEventListener krBottomEventListener = new OnEventListener() {
        @Override
        public boolean onClickItem(final View v, final int witch) {
            // Same debounce and delayed dispatch as the caption listener, except that items 11,
            // 12, 13 and 14 leave full screen untouched, so the bottom menu stays up for them;
            // exeCmd handles 11, 13 and 14 and has no case for 12.
            if (JSCatch.isJustClick()) {
                return true;
            }

            if (witch != 11 && witch != 12 && witch != 14
                    && witch != 13) {
                viewer.setFullScreen(true);
            }
            Handler handler = handlerReference.get();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        exeCmd(v, witch);
                    }
                }, menubarAniDuration);
            }
            return true;
        }

        @Override
        public boolean onLongPressItem(View view, int id) {
            return true;
        }
    };

    /**
     * Layout-inflation constructor: no handler is stored, so initKJViewer schedules no open, and
     * cprs, withoutCopyRight and mTouchSlop keep their defaults of 0, false and 0.
     */
    public AndroidKJFileViewFrame(Context context, AttributeSet attrs, String filePath) {
        super(context, attrs);
        this.initOpenFilePath = filePath;
        initLayout(context);
    }

    public AndroidKJFileViewFrame(Context context, Handler handler, String filePath) {
        super(context);
        mTintManager = new SystemBarTintManager(getActivity());
        mTintManager.setStatusBarTintEnabled(true);
        this.handlerReference = new WeakReference<>(handler);
        this.initOpenFilePath = filePath;
        cprs = StorageService.startService(context).getCopyrightFromURLByPath(initOpenFilePath);
        withoutCopyRight = (cprs == 2);
        initLayout(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Reopens with a new path through initOpenPath, which, unlike the first open, always enters
     * full screen afterwards.
     */
    public void updateView(String filePath) {
        initOpenFilePath = filePath;
        initOpenPath();
    }

    public String getOpenFilePath() {
        return initOpenFilePath;
    }

    /**
     * True means the last open failed.
     */
    public boolean getOpenFileStatus() {
        return openFileFaild;
    }

    public KJViewer getKJViewer() {
        return viewer;
    }

    public AndroidKJFileView getKJFileView() {
        return mainView;
    }

    public CaptionBar2 getCaptionBar() {
        return captionBar;
    }

    public ReadingSetBar getReadSetBar() {
        return readingSetBar;
    }

    public AndroidKJFileViewSearchFrame getSearchBar() {
        return searchBar;
    }

    public KReaderBottomNew getReaderBottomNew() {
        return kReaderBottomNew;
    }

    public KReaderSetFont getReaderSetFont() {
        return kReaderSetFont;
    }

    public KReaderCacheProgress getReaderProgress() {
        return kRCacheProgress;
    }

    public FloatingPanel getFloatingPanel() {
        return floatingPanel;
    }

    public int getReloadViewVisibily() {
        // Reports INVISIBLE rather than failing when the reload layout has not been created.
        return reloadView != null ? reloadView.getVisibility() : View.INVISIBLE;
    }

    public ReadingSelectView getSpeakSelectView() {
        return speakSelectView;
    }

    /**
     * Casts the view's context, so the frame must be built with an Activity context; the same
     * holds for every (Activity) mContext cast below.
     */
    private final Activity getActivity() {
        return (Activity) this.getContext();
    }

    public void setOpenFileStatus(boolean auth) {
        // Writes the failure flag directly; passing true has the same effect on updateCaption and
        // initKJViewer as a failed open.
        openFileFaild = auth;
    }

    public void setReloadViewVisibility(int mode) {
        if (reloadView != null)
            reloadView.setVisibility(mode);
    }

    public void setspeakSelectViewVisibility(int mode) {
        if (speakSelectView != null)
            speakSelectView.setVisibility(mode);
    }


    public void showSearchBar() {
        if (viewer == null || searchBar == null)
            return;
        int docType = viewer.getDocType();
        // Search works only where the document answers command 101 (the bar reads a text
        // document), by the menu or the search key. When menus are showing, full screen is
        // entered first and the bar opens after the menu animation.
        if (!viewer.viewerCmdIsEnable(101))
            return;

        // In selection mode, search is allowed only for document type 4.
        if (viewer.isSelectionMode() && (docType != 4))
            return;
        if (viewer.setting.isFullScreenMode() == false) {
            viewer.setFullScreen(true);
            Handler handler = handlerReference.get();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchBar.show(viewer);
                    }

                }, menubarAniDuration);
            }

        } else {
            searchBar.show(viewer);
        }
    }

    /**
     * With no path loaded, showing hides both bars instead. Otherwise both bars, the status bar
     * colour and its light mode change together, and when the global setting hides the system
     * caption bar, the window's FLAG_FULLSCREEN is cleared while the menus show and set again when
     * they hide, so the status bar appears only together with the menus. setStatusBar then moves
     * the caption bar down or back to the top.
     */
    public final void showMenu(boolean show) {
        if (show) {
            if (ValueUtil.isStrEmpty(initOpenFilePath)) {//没有加载书籍时不显示菜单
                kReaderBottomNew.hide();
                captionBar.hide();
            } else {
                kReaderBottomNew.show();
                captionBar.show();
                UtilsStyle.setStatusBarColor((Activity) mContext, R.color.kreader_black);
                UtilsStyle.statusBarLightMode((Activity) mContext, false);
                if (ApplicationInfo.setting != null && !ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                    WindowManager.LayoutParams attrs = ((Activity) mContext).getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    ((Activity) mContext).getWindow().setAttributes(attrs);
                }
            }
        } else {
            kReaderBottomNew.hide();
            captionBar.hide();
            UtilsStyle.setStatusBarColor((Activity) mContext, R.color.transparent);
            UtilsStyle.statusBarLightMode((Activity) mContext, true);
            if (ApplicationInfo.setting != null && !ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                WindowManager.LayoutParams attrs = ((Activity) mContext).getWindow().getAttributes();
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ((Activity) mContext).getWindow().setAttributes(attrs);
            }
        }
        setStatusBar(show);
    }

    private void setStatusBar(boolean show) {

        // Shifts the caption bar down by the status bar height while the menus show, for example
        // by 72 px when the status bar is 72 px tall, so it is not drawn beneath the status bar;
        // hiding resets the margin to 0. The cast relies on the FrameLayout parameters that
        // addView in initLayout gives the caption bar.
        FrameLayout.LayoutParams relativeLayout = (FrameLayout.LayoutParams) captionBar.getLayoutParams();

        if (show) {
            relativeLayout.topMargin = AndroidUtil.getStatusBarHeight(mContext);
            captionBar.setLayoutParams(relativeLayout);
        } else {
            relativeLayout.topMargin = 0;
            captionBar.setLayoutParams(relativeLayout);
        }

    }

    public final void showSetFont(boolean show) {
        if (show) {
            kReaderSetFont.show(R.anim.menu_enter);
        } else {
            // Hiding is skipped when the panel is not visible, so repeated hide calls neither
            // re-enter full screen nor replay the exit animation; showSetStyle and
            // showSetShowMethod follow the same pattern.
            if (kReaderSetFont.getVisibility() == View.VISIBLE) {
                viewer.setFullScreen(true);
                kReaderSetFont.hide(R.anim.menu_exit);
            }
        }
    }

    public final void showSetStyle(boolean show) {
        if (show) {
            kReaderSetTheme.show(R.anim.menu_enter);
        } else {
            if (kReaderSetTheme.getVisibility() == View.VISIBLE) {
                viewer.setFullScreen(true);
                kReaderSetTheme.hide(R.anim.menu_exit);
            }
        }
    }

    public final void showSetShowMethod(boolean show) {
        if (show) {
            kReaderSetShowMethod.show(R.anim.menu_enter);
        } else {
            if (kReaderSetShowMethod.getVisibility() == View.VISIBLE) {
                viewer.setFullScreen(true);
                kReaderSetShowMethod.hide(R.anim.menu_exit);
            }
        }
    }

    public void showReadTips() {
        // Tips are shown only for KOT or TXT documents and only while the caption bar's listen
        // item is visible.
        if (viewer != null && captionBar != null && captionBar.getListenIsVisible()
                && (viewer.isFormat("KOT") || viewer.isFormat("TXT"))) {
            if (ApplicationInfo.tips != null)
                ApplicationInfo.tips.showReadingTips();
        }
    }

    public void showSetBar(boolean show) {
        // Unlike the settings panels, hiding plays the exit animation without checking visibility
        // first.
        if (show) {
            readingSetBar.show(R.anim.menu_enter);
        } else {
            readingSetBar.hide(R.anim.menu_exit);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Recomputes the viewer's work area on every layout pass, then lays out the children with
        // bottoms, the bottom edge chosen by initAdapter, in place of the bottom argument.
        initAdapter();
        super.onLayout(changed, left, top, right, bottoms);
    }

    private int bottoms;

    /**
     * Picks the viewer's work area and the layout bottom from the device shape: all-screen devices
     * take the screen height from the helper, minus the navigation bar height when isStartScreen
     * is false, while other devices use this view's measured size. Where a top inset is used it is
     * half the status bar height, so a 72 px status bar starts the work area at y = 36.
     */
    private void initAdapter() {
        if (XiaomiUtil.isAllScreenDevice(mContext)) {
            if (ScreenUtil.isStartScreen(mContext)) {
                // When either of the two ScreenUtil system checks is true, the full screen height
                // is used whether or not the system caption bar shows; only the top inset differs.
                if (ScreenUtil.isEmui() || ScreenUtil.isMiui()) {
                    if (ApplicationInfo.setting != null && ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                        Rect rect = new Rect(0, XiaomiUtil.getStatusBarHeight(mContext) / 2, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext));
                        bottoms = XiaomiUtil.getScreenHeight((Activity) mContext);
                        viewer.initWorkArea(rect);
                    } else {
                        Rect rect = new Rect(0, 0, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext));
                        bottoms = XiaomiUtil.getScreenHeight((Activity) mContext);
                        viewer.initWorkArea(rect);
                    }
                } else {
                    if (ApplicationInfo.setting != null && ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                        Rect rect = new Rect(0, XiaomiUtil.getStatusBarHeight(mContext) / 2, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext));
                        bottoms = XiaomiUtil.getScreenHeight((Activity) mContext);
                        viewer.initWorkArea(rect);
                    } else {
                        // Other all-screen devices with the system caption bar hidden fall back to
                        // the view's measured size.
                        Rect rect = new Rect(0, 0, getWidth(), getHeight());
                        bottoms = getHeight();
                        viewer.initWorkArea(rect);
                    }
                }
            } else {
                // When isStartScreen is false the navigation bar height comes off the screen
                // height, and under the two ScreenUtil system checks the top is inset by half the
                // status bar whatever the setting; a 2340 px screen with a 130 px navigation bar
                // gives a bottom of 2210.
                if (ScreenUtil.isEmui() || ScreenUtil.isMiui()) {
                    Rect rect = new Rect(0, XiaomiUtil.getStatusBarHeight(mContext) / 2, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext));
                    bottoms = XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext);
                    viewer.initWorkArea(rect);
                } else {
                    if (ApplicationInfo.setting != null && ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                        Rect rect = new Rect(0, 0, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext));
                        bottoms = XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext);
                        viewer.initWorkArea(rect);
                    } else {
                        // Here the top stays at 0 and half the status bar height is taken off the
                        // bottom instead, while bottoms keeps the height without that deduction:
                        // with 2340, 130 and 72 px the rectangle ends at 2174 and bottoms is 2210.
                        Rect rect = new Rect(0, 0, getWidth(), XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext) - XiaomiUtil.getStatusBarHeight(mContext) / 2);
                        bottoms = XiaomiUtil.getScreenHeight((Activity) mContext) - ScreenUtil.getNavigationBarHeight(mContext);
                        viewer.initWorkArea(rect);
                    }

                }
            }
        } else {
            // Devices that are not all-screen use the view's size in both navigation branches;
            // only the system caption bar setting changes the top inset.
            if (ScreenUtil.isNavigation((Activity) mContext)) {
                if (ApplicationInfo.setting != null && ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                    Rect rect = new Rect(0, XiaomiUtil.getStatusBarHeight(mContext) / 2, getWidth(), getHeight());
                    bottoms = getHeight();
                    viewer.initWorkArea(rect);
                } else {
                    Rect rect = new Rect(0, 0, getWidth(), getHeight());
                    bottoms = getHeight();
                    viewer.initWorkArea(rect);
                }
            } else {
                if (ApplicationInfo.setting != null && ApplicationInfo.setting.globSetting.showSysCaptionBar) {
                    Rect rect = new Rect(0, XiaomiUtil.getStatusBarHeight(mContext) / 2, getWidth(), getHeight());
                    bottoms = getHeight();
                    viewer.initWorkArea(rect);
                } else {
                    Rect rect = new Rect(0, 0, getWidth(), getHeight());
                    bottoms = getHeight();
                    viewer.initWorkArea(rect);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void releaseResource() {
        // Teardown order: the content views are disabled first, with pending input events
        // cancelled on API 19 and later, so they stop taking input; then the viewer drops its
        // active view and this frame's listener, the floating info window is removed from the
        // WindowManager, and viewer.exit runs last. viewEventListener and the three content views
        // are null afterwards.
        MLog.d("RESOURCE", "******AndroidKJFileViewFrame releaseResource");
        if (mainView != null) {
            mainView.setEnabled(false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mainView.cancelPendingInputEvents();
            }
        }

        if (htmlView != null) {
            htmlView.setEnabled(false);
        }

        if (epubView != null) {
            epubView.setEnabled(false);
        }

        viewer.setActiveView(null);
        viewer.removeListener(viewEventListener);
        viewEventListener = null;
        removeInfoView();
        mainView = null;
        htmlView = null;
        epubView = null;
        viewer.exit(true);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //要先获取Layout的宽高设置工作区域
        initAdapter();
        // Results go to the search bar first and then to the viewer, whatever the request code.
        searchBar.onActivityResult(requestCode, resultCode, data);
        viewer.onActivityResult(requestCode, resultCode, data);
    }

    private TextView infoView;


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        int orientation = getResources().getConfiguration().orientation;
    }

    private void initKJViewer() {
        // The viewer starts with a placeholder 320 by 480 work area, which initAdapter replaces on
        // the first layout. The spinner is hidden right after viewer.init returns, and without a
        // handler nothing is opened at all.
        viewer.initKJViewer(getActivity());
        viewer.registReceiver();
        viewer.initWorkArea(new Rect(0, 0, 320, 480));
        Handler handler = handlerReference != null ? handlerReference.get() : null;
        if (handler != null) {
            // post to message queue is for detecting of visual size when the view is inited
            ((Activity) (mContext)).getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {//main thread
                            viewer.init(initOpenFilePath);
                            progressBar.setVisibility(View.GONE);
                            // When nothing opened, full screen is forced, or left if the open
                            // failed, so the top bar shows with its 返回. initOpenPath forces it
                            // every time.
                            if (!viewer.isOpen()) {
                                viewer.setFullScreen(!openFileFaild);
                            }
                        }
                    });
                }
            });
        }

    }

    int cprs;
    private boolean withoutCopyRight;

    private void initOpenPath() {
        // Same two-step posting as initKJViewer, but it always ends in full screen, even when the
        // open fails, and does nothing without a handler.
        Handler handler = handlerReference.get();
        if (handler != null) {
            // post to message queue is for detecting of visual size when the view is inited
            ((Activity) (mContext)).getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {//main thread
                            viewer.init(initOpenFilePath);
                            progressBar.setVisibility(View.GONE);
                            viewer.setFullScreen(true);
                        }
                    });
                }
            });
        }
    }

    public SystemBarTintManager mTintManager;

    private void initLayout(Context context) {
        // Children stack in the order they are added, so later views draw on top: content views at
        // the bottom, then the cache progress, reload layout, caption and bottom menus, tip bar,
        // search bar, floating panel and spinner, then the show-method panel, selection layer,
        // reading bar and the font and theme panels. initKJViewer, showMenu and updateCaption run
        // midway, after the caption and bottom menus exist but before the selection layer, reading
        // bar and font and theme panels are created.
        mContext = context;

        epubView = new AndroidEpubView(context);
        epubView.setVisibility(View.GONE);
        this.addView(epubView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        htmlView = new AndroidKJFileHtmlView(context);
        htmlView.setVisibility(View.INVISIBLE);
        this.addView(htmlView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mainView = new AndroidKJFileView(context);
        mainView.setKeyEvent(new AndroidKJFileView.KeyEventListener() {
            @Override
            public void onKeyBack() {
                if (readingSetBar.getShowStatus()) {
                    showSetBar(false);
                    viewer.mReadingHelper.resumeSpeaking();
                    return;
                }
                if (viewer.mReadingHelper != null && viewer.mReadingHelper.getIsOpenSpeaking()) {
                    if (readingSetBar != null)
                        readingSetBar.quitReading(R.id.quit_reading);
                }
                if (kReaderSetFont.getShowStatus()) {
                    showSetFont(false);
                    return;
                } else if (kReaderSetTheme.getShowStatus()) {
                    showSetStyle(false);
                    return;
                } else if (kReaderSetShowMethod.getShowStatus()) {
                    showSetShowMethod(false);
                    return;
                }
            }
        });
        this.addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // Created with the book id current at layout time, turned into a string, so id 1024
        // becomes "1024".
        kRCacheProgress = new KReaderCacheProgress(context, String.valueOf(ApplicationInfo.readBookId));
        this.addView(kRCacheProgress, new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        reloadView = new LoadingFailLayout(context);
        reloadView.setBackgroundColor(getResources().getColor(R.color.chapter_loading_fail_bg));
        reloadView.setOnReloadClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The retry depends on whether the viewer has an open document: if not, the main
                // view reloads; otherwise the current file is reopened asynchronously with flag
                // 109.
                if (!viewer.isOpen()) {
                    mainView.reLoad();
                } else {
                    viewer.asyncOpenFile(viewer.currentFilePath, null, 109);
                }
            }
        });
        reloadView.setVisibility(View.INVISIBLE);
        this.addView(reloadView);

        captionBar = new CaptionBar2(context);
        captionBar.setVisibility(View.GONE);
        captionBar.setOnEventListener(capBarClkListener);
        this.addView(captionBar);

        kReaderBottomNew = new KReaderBottomNew(context);
        kReaderBottomNew.setVisibility(View.GONE);
        kReaderBottomNew.setOnEventListener(krBottomEventListener);
        kReaderBottomNew.setViewer(viewer);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.addView(kReaderBottomNew, lp);

        bottomBar = new BottomTipBar(context);
        bottomBar.setVisibility(View.GONE);
        this.addView(bottomBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 初始化搜索框
        searchBar = new AndroidKJFileViewSearchFrame(context);
        searchBar.setVisibility(View.GONE);
        FrameLayout.LayoutParams slp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        // 刘海屏时搜索框下移状态栏高度
        if (XiaomiUtil.hasNotchScreen((Activity)mContext)){
            slp.topMargin = XiaomiUtil.getStatusBarHeight(mContext);
        }

        this.addView(searchBar, slp);

        // 悬浮面板
        floatingPanel = new FloatingPanel(context);
        floatingPanel.setVisibility(View.INVISIBLE);
        this.addView(floatingPanel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));


        // 加载中进度条
        progressBar = new ProgressBar(mContext);
        progressBar.setIndeterminateDrawable(mContext.getResources().getDrawable(R.drawable.progress_loading));
        progressBar.setVisibility(View.VISIBLE);
        this.addView(progressBar, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        //显示方式设置栏
        kReaderSetShowMethod = new KReaderSetShowMethod(mContext, viewer);
        kReaderSetShowMethod.setVisibility(View.GONE);
        this.addView(kReaderSetShowMethod, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // Both content views are registered with the viewer, mainView last; swichView later
        // replaces the active view when the document type needs the HTML or EPUB view.
        viewer.setActiveView(htmlView);
        viewer.setActiveView(mainView);
        viewer.addListener(viewEventListener);
        initKJViewer();

        // Menus are hidden up front when the saved setting already starts in full screen.
        if (viewer.setting.isFullScreenMode()) {
            showMenu(false);
        }

        updateCaption();
        if (ApplicationInfo.tips != null)
            ApplicationInfo.tips.viewerTipInit(context, this);

        //语音朗读图层
        speakSelectView = new ReadingSelectView(mContext);
        // The selection layer starts hidden with this frame as its touch listener, so onTouch
        // drives it once it is shown.
        speakSelectView.setOnTouchListener(this);
        speakSelectView.setVisibility(GONE);
        this.addView(speakSelectView);

        //朗读SeekBar
        readingSetBar = new ReadingSetBar(context);
        readingSetBar.setVisibility(View.GONE);
        readingSetBar.setOnEventListener(readBarEventListener);
        LayoutParams readBarParam = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.addView(readingSetBar, readBarParam);

        // 字体
        kReaderSetFont = new KReaderSetFont(context, viewer);
        kReaderSetFont.setVisibility(View.GONE);
        this.addView(kReaderSetFont, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // 主题
        kReaderSetTheme = new KReaderSetTheme(context, viewer);
        kReaderSetTheme.setVisibility(View.GONE);
        this.addView(kReaderSetTheme, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));


        if (ApplicationInfo.tips != null)
            ApplicationInfo.tips.readingTips(context, this);

    }

    /**
     * 按当前文档类型组装菜单命令列表
     */
    public void oldrefreshMenuBar() {
        // Builds four command groups in turn into the same three parallel lists, each chosen by
        // document type (2, 3, 4, or the default text case), clearing the lists between groups.
        // Command 136 takes its icon and label from the paper-mode state instead of
        // ResourceManager, and for type 2 command 139 is added ahead of the first group when the
        // viewer enables it.
        ArrayList<Integer> cmds = new ArrayList<Integer>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        ArrayList<Integer> names = new ArrayList<Integer>();

        int[] cmdIds;
        switch (viewer.getDocType()) {
            case 2://htm文件
                cmdIds = new int[]{133, 143, 119, 118, 111, 104};
                if (viewer.viewerCmdIsEnable(139))
                    addCmd(cmds, icons, names, 139);
                break;
            case 3: //图片
                cmdIds = new int[]{133, 119, 136, 174, 129, 176, 108, 130};
                break;
            case 4://epub文件
                cmdIds = new int[]{133, 143, 112, 119, 118, 111};
                break;
            default: //TXT文件
                if (viewer.viewerCmdIsEnable(140)) {
                    cmdIds = new int[]{140, 133, 143, 119, 131, 101, 108, 111};
                } else {
                    cmdIds = new int[]{133, 143, 119, 131, 118, 101, 108, 111};
                }
                break;
        }
        for (int i = 0; i < cmdIds.length; i++) {
            if (cmdIds[i] != 136) {
                addCmd(cmds, icons, names, cmdIds[i]);
            } else {
                // In paper mode the item is labelled for drag mode; otherwise it is labelled for
                // page-turn mode.
                if (viewer.isPaperMode()) {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_pan);
                    names.add(R.string.drag_mode);
                } else {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_drag);
                    names.add(R.string.turn_page_mode);
                }
            }
        }
        cmds.clear();
        icons.clear();
        names.clear();
        int[] moMenuCmdIds;
        switch (viewer.getDocType()) {
            case 2://htm文件
                moMenuCmdIds = new int[]{174, 130, 141, 110};
                break;

            case 3: //图片
                moMenuCmdIds = new int[]{104, 175, 141, 110};
                break;

            case 4: //EPUB格式
                moMenuCmdIds = new int[]{104, 131, 141, 110};
                break;
            default: //TXT
                // Online KOT books get one extra trailing command, 159.
                if (isOnline())
                    moMenuCmdIds = new int[]{104, 136, 130, 126, 141, 145, 110, 159};
                else
                    moMenuCmdIds = new int[]{104, 136, 130, 126, 141, 145, 110};
                break;
        }
        for (int i = 0; i < moMenuCmdIds.length; i++) {
            if (moMenuCmdIds[i] != 136) {
                addCmd(cmds, icons, names, moMenuCmdIds[i]);
            } else {
                if (viewer.isPaperMode()) {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_pan);
                    names.add(R.string.drag_mode);
                } else {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_drag);
                    names.add(R.string.turn_page_mode);
                }
            }
        }

        cmds.clear();
        icons.clear();
        names.clear();
        // Online KOT books get seven commands in this group; otherwise it is trimmed to three.
        if (isOnline()) {
            moMenuCmdIds = new int[]{163, 164, 153, 154, 100, 155, 160};
        } else {
            moMenuCmdIds = new int[]{163, 164, 155};
        }
        for (int i = 0; i < moMenuCmdIds.length; i++) {
            addCmd(cmds, icons, names, moMenuCmdIds[i]);
        }

        cmds.clear();
        icons.clear();
        names.clear();
        switch (viewer.getDocType()) {
            case 2://htm 文件
                moMenuCmdIds = new int[]{112, 151, 152, 103, 147, 146};
                break;
            case 3: //图片
                moMenuCmdIds = new int[]{151, 103, 137, 147, 146};
                break;
            case 4://epub
                moMenuCmdIds = new int[]{112, 152, 147, 146};
                break;
            default:  //txt格式
                moMenuCmdIds = new int[]{112, 151, 152, 142, 103, 147, 146};
                break;
        }
        for (int i = 0; i < moMenuCmdIds.length; i++) {
            addCmd(cmds, icons, names, moMenuCmdIds[i]);
        }
    }

    /**
     * 按当前文档类型组装菜单命令列表(含白天/黑夜模式切换项)
     */
    public void refreshMenuBar() {
        // Same four-group assembly as oldrefreshMenuBar, with different id lists per type, an
        // added command 144 whose icon and label depend on the day/night state, and the third
        // group built only for document types other than 2 and 3.
        ArrayList<Integer> cmds = new ArrayList<Integer>();
        ArrayList<Integer> icons = new ArrayList<Integer>();
        ArrayList<Integer> names = new ArrayList<Integer>();

        int[] cmdIds;
        switch (viewer.getDocType()) {
            case 2://htm文件
                cmdIds = new int[]{133, 143, 119, 118, 111, 104};
                if (viewer.viewerCmdIsEnable(139)) {
                    addCmd(cmds, icons, names, 139);
                }
                break;
            case 3: //图片
                cmdIds = new int[]{133, 119, 136, 174, 129, 176, 108, 130};
                break;
            case 4://epub文件
                cmdIds = new int[]{144, 133, 112, 143, 119, 118, 111};
                break;
            default: //TXT文件
                if (viewer.viewerCmdIsEnable(140)) {
                    cmdIds = new int[]{140, 133, 143, 119, 131, 101, 108, 111};
                } else {
                    cmdIds = new int[]{144, 133, 112, 143, 119, 118, 108, 131};
                }
                break;
        }
        for (int i = 0; i < cmdIds.length; i++) {
            switch (cmdIds[i]) {
                case 144:
                    // When the viewer is not in daytime mode the item carries the daytime icon and
                    // label, so it always names the mode the tap switches to.
                    if (!viewer.readingIsDaytimeMode()) {
                        cmds.add(144);
                        icons.add(R.drawable.icon_daytim_mode);
                        names.add(R.string.menu_seting_daytime);
                    } else {
                        cmds.add(144);
                        icons.add(R.drawable.icon_night_mode);
                        names.add(R.string.menu_seting_night);
                    }
                    break;
                case 136:
                    if (viewer.isPaperMode()) {
                        cmds.add(136);
                        icons.add(R.drawable.icon_mode_pan);
                        names.add(R.string.drag_mode);
                    } else {
                        cmds.add(136);
                        icons.add(R.drawable.icon_mode_drag);
                        names.add(R.string.turn_page_mode);
                    }
                    break;
                default:
                    addCmd(cmds, icons, names, cmdIds[i]);
                    break;
            }
        }
        cmds.clear();
        icons.clear();
        names.clear();
        int[] moMenuCmdIds;
        switch (viewer.getDocType()) {
            case 2://htm文件
                moMenuCmdIds = new int[]{174, 130, 141, 110};
                break;

            case 3: //图片
                moMenuCmdIds = new int[]{104, 175, 141, 110};
                break;

            case 4: //EPUB格式
                moMenuCmdIds = new int[]{104, 131, 141, 110};
                break;
            default: //TXT
                // Both branches use the same list, so being online does not change this group.
                if (isOnline()) {
                    moMenuCmdIds = new int[]{104, 101, 136, 130, 126, 141, 145};
                } else {
                    moMenuCmdIds = new int[]{104, 101, 136, 130, 126, 141, 145};
                }
                break;
        }
        for (int i = 0; i < moMenuCmdIds.length; i++) {
            if (moMenuCmdIds[i] != 136) {
                addCmd(cmds, icons, names, moMenuCmdIds[i]);
            } else {
                if (viewer.isPaperMode()) {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_pan);
                    names.add(R.string.drag_mode);
                } else {
                    cmds.add(136);
                    icons.add(R.drawable.icon_mode_drag);
                    names.add(R.string.turn_page_mode);
                }
            }
        }
        // Third group, built only for document types other than 3 and 2; online KOT books get
        // seven commands, others three.
        if (viewer.getDocType() != 3 && viewer.getDocType() != 2) {
            cmds.clear();
            icons.clear();
            names.clear();
            if (isOnline()) {
                moMenuCmdIds = new int[]{163, 164, 153, 154, 100, 156, 160};
            } else {
                moMenuCmdIds = new int[]{163, 164, 156};
            }
            for (int i = 0; i < moMenuCmdIds.length; i++) {
                addCmd(cmds, icons, names, moMenuCmdIds[i]);
            }
        }
        cmds.clear();
        icons.clear();
        names.clear();
        switch (viewer.getDocType()) {
            case 2://htm 文件
                moMenuCmdIds = new int[]{112, 151, 152, 103, 147, 146};
                break;
            case 3: //图片
                moMenuCmdIds = new int[]{151, 103, 137, 147, 146};
                break;
            case 4://epub
                moMenuCmdIds = new int[]{152, 147, 146};
                break;
            default:  //txt格式
                moMenuCmdIds = new int[]{151, 152, 142, 103, 147, 146, 110, 168};
                break;
        }
        for (int i = 0; i < moMenuCmdIds.length; i++) {
            addCmd(cmds, icons, names, moMenuCmdIds[i]);
        }
    }

    /**
     * Appends to all three lists together, so index i of cmds, icons and names always describes
     * the same command.
     */
    private void addCmd(List<Integer> cmds, List<Integer> icons, List<Integer> names, int cmdId) {
        cmds.add(cmdId);
        icons.add(ResourceManager.getToolbarIcon(cmdId));
        names.add(ResourceManager.getToolbarText(cmdId));
    }

    private void updateCaption() {
        if (Looper.getMainLooper().equals(Looper.myLooper())
                && captionBar.getVisibility() == View.VISIBLE) {
            captionBar.menuhide(R.anim.kr_new_fade_out);
            if (withoutCopyRight) {
                captionBar.setChildVisibility(5, View.VISIBLE);
                captionBar.setChildVisibility(10, View.VISIBLE);
                captionBar.setChildVisibility(3, View.GONE);
                captionBar.setChildVisibility(0, View.VISIBLE);
                captionBar.setChildVisibility(31, View.VISIBLE);
                captionBar.setPrcent(null);
                captionBar.setDropList(2);
                kReaderBottomNew.setShowBookType(2);//控制图层的显隐状态
                viewer.isOnlineBook = true;

            } else {
                if (viewer.isFormat("KOT")) {
                    viewer.isOnlineBook = true;
                    captionBar.setChildVisibility(10, View.VISIBLE);
                    captionBar.setChildVisibility(3, View.VISIBLE);
                    captionBar.setChildVisibility(0, View.VISIBLE);
                    captionBar.setChildVisibility(5, View.VISIBLE);
                    captionBar.setPrcent(null);
                    captionBar.setDropList(1);

                    if (cprs == 3) {
                        captionBar.setChildVisibility(31, View.GONE);
                        kReaderBottomNew.setShowBookType(5);//控制图层的显隐状态
                    } else {
                        captionBar.setChildVisibility(31, View.VISIBLE);
                        kReaderBottomNew.setShowBookType(1);//控制图层的显隐状态
                    }

                } else if (viewer.isFormat("CHM")) {
                    captionBar.setChildVisibility(3, View.GONE);
                    captionBar.setChildVisibility(5, View.VISIBLE);
                    captionBar.setChildVisibility(10, View.VISIBLE);
                    captionBar.setChildVisibility(31, View.GONE);
                    captionBar.setPrcent(null);
                    captionBar.setDropList(3);
                    kReaderBottomNew.setShowBookType(3);//控制图层的显隐状态
                } else if (viewer.getDocType() == 4 || viewer.getDocType() == 2) {
                    captionBar.setChildVisibility(3, View.GONE);
                    captionBar.setChildVisibility(5, View.VISIBLE);
                    captionBar.setChildVisibility(10, View.VISIBLE);
                    captionBar.setChildVisibility(31, View.GONE);
                    captionBar.setPrcent(null);
                    captionBar.setDropList(3);
                    kReaderBottomNew.setShowBookType(3);//控制图层的显隐状态
                } else if (viewer.getDocType() == 3) {// 图片
                    captionBar.setChildVisibility(3, View.GONE);
                    // For pictures the percentage item is shown only when the viewer is open and
                    // the info area returns a non-empty percent string; otherwise item 10 keeps
                    // its previous visibility.
                    String prcString = "";
                    if (viewer.isOpen()) {
                        prcString = viewer.setting.infoArea.getPercentString();
                    }
                    captionBar.setChildVisibility(5, View.VISIBLE);
                    captionBar.setChildVisibility(31, View.VISIBLE);
                    if (!StringUtil.isEmpty(prcString)) {
                        captionBar.setChildVisibility(10, View.VISIBLE);
                        captionBar.setPrcent(prcString);
                    }

                    captionBar.setDropList(4);
                    kReaderBottomNew.setShowBookType(4);//控制图层的显隐状态
                } else if (!viewer.viewerCmdIsEnable(140) && !viewer.isFormat("KOT")) {
                    captionBar.setChildVisibility(3, View.GONE);
                    captionBar.setChildVisibility(5, View.VISIBLE);
                    if (viewer.isFormat("TXT")) {
                        captionBar.setChildVisibility(0, View.VISIBLE);
                    }
                    captionBar.setChildVisibility(10, View.VISIBLE);
                    captionBar.setChildVisibility(31, View.GONE);
                    captionBar.setPrcent(null);
                    captionBar.setDropList(2);
                    kReaderBottomNew.setShowBookType(2);//控制图层的显隐状态
                }
            }

            // Applied after the format branches: a failed open always hides child 0, and otherwise
            // a type 1 document shows child 31 unless cprs is 3.
            if (openFileFaild) {
                captionBar.setChildVisibility(0, View.GONE);
            } else if (viewer.getDocType() == 1 && cprs != 3) {
                captionBar.setChildVisibility(31, View.VISIBLE);
            }
            // 全文搜索 only where the document answers it (the search bar reads a text document)
            captionBar.setChildVisibility(6, viewer.viewerCmdIsEnable(101) ? View.VISIBLE : View.GONE);
        }
    }

    public void swichView() {
        // Chooses the visible content view from the document type and the HTML text-mode setting,
        // then makes it the viewer's active view. Type 4 always shows the EPUB view. Otherwise, if
        // the HTML view is showing, the main view takes over unless the document is type 2 in HTML
        // mode; if it is not showing, type 2 in HTML mode brings it up. So opening a type 1 file
        // while HTML shows switches to mainView, and opening type 1 while mainView shows changes
        // nothing.
        boolean turnHtmlTxt = htmlView != null && htmlView.getVisibility() == View.VISIBLE;

        int type = viewer.getDocType();
        HtmlSetting htmlSetting = viewer.setting.htmlSetting;

        if (type == 4) {
            epubView.setVisibility(View.VISIBLE);
            mainView.setVisibility(View.GONE);
            htmlView.setVisibility(View.INVISIBLE);
            hideInfo();
            viewer.setActiveView(epubView);
            if (!viewer.setting.isFullScreenMode()) {
                // Command 120 is issued only while the menus are showing, after the EPUB or HTML
                // view has become active.
                viewer.onViewerCmd(120);
            }
        } else {
            if (turnHtmlTxt) {
                if (type != 2 || htmlSetting.isTextMode) {
                    mainView.setVisibility(View.VISIBLE);
                    htmlView.setVisibility(View.INVISIBLE);
                    epubView.setVisibility(View.GONE);
                    hideInfo();
                    viewer.setActiveView(mainView);
                }
            } else {
                if (type == 2 && htmlSetting.isTextMode == false) {
                    htmlView.setVisibility(View.VISIBLE);
                    mainView.setVisibility(View.INVISIBLE);
                    epubView.setVisibility(View.GONE);
                    hideInfo();
                    viewer.setActiveView(htmlView);
                    if (!viewer.setting.isFullScreenMode()) {
                        viewer.onViewerCmd(120);
                    }
                }
            }
        }

    }

    private void exeCmd(View v, int witch) {
        // Runs a menu item after the menu animation delay. Most items forward a viewer command
        // only when mainView is non-null, so they are skipped once releaseResource has cleared it;
        // items 5, 13, 14, 15, 16, 17, 19 and 20 do not check it.
        switch (witch) {
            case 0:
                if (mainView != null) {
                    viewer.onViewerCmd(171);
                }
                break;
            case 1:
                if (mainView != null) {
                    Activity activity = getActivity();
                    activity.finish();
                }
                break;
            case 2:
                if (mainView != null) {
                    if (viewer.isFormat("KOT")) {
                        if (!withoutCopyRight) {
                            if (ChapterDownloadUtil.bookIsDownloading(String.valueOf(ApplicationInfo.readBookId))) {
                                ToastHelper.show(mContext, R.string.book_in_download);
                            } else {
                                viewer.onViewerCmd(161);
                            }
                        } else {
                            viewer.onViewerCmd(118);
                        }
                    } else {
                        if (viewer.getDocType() == 3) {
                            viewer.onViewerCmd(174);
                        } else {
                            if (!viewer.viewerCmdIsEnable(140)) {
                                viewer.onViewerCmd(118);
                            }
                        }
                    }
                }
                UmengEventService.recordReaderChapterSubscibe();
                break;
            case 3:
                if (mainView != null) {
                    viewer.onViewerCmd(173);
                }
                break;
            case 4:
                if (mainView != null)
                    viewer.onViewerCmd(111);
                UmengEventService.recordReaderDirectory();
                break;
            case 5:
                captionBar.showMoreMenu();
                break;

            case 6:
                if (mainView != null)
                    viewer.onViewerCmd(101);
                break;
            case 7:
                if (mainView != null)
                    viewer.onViewerCmd(153);
                break;
            case 8:
                if (mainView != null)
                    viewer.onViewerCmd(154);
                break;
            case 9:
                if (mainView != null)
                    viewer.onViewerCmd(141);
                break;
            case 10:
                if (mainView != null)
                    viewer.onViewerCmd(104);
                break;
            case 11:
                if (mainView != null) {
                    // After toggling with 144, the bottom bar is given the daytime state read back
                    // from the viewer, so its icon follows the new mode.
                    viewer.onViewerCmd(144);
                    kReaderBottomNew.setnightModel(viewer.readingIsDaytimeMode());
                }
                break;
            case 13:
                viewer.onViewerCmd(121);
                break;
            case 14:
                // KOT books use command 175 and every other format uses 122.
                if (viewer.isFormat("KOT"))
                    viewer.onViewerCmd(175);
                else
                    viewer.onViewerCmd(122);
                break;
            case 15:
                showSetFont(true);
                break;
            case 16:
                showSetStyle(true);
                break;
            case 17:
                Intent intent;
                // The settings screens receive the viewer through static fields, so both are set
                // before the activity starts; the intent carries the font name and the two
                // horizontal page gaps, and the result returns under request code 174.
                SetDistanceActivity.viewer = KRSettingActivity.viewer = viewer;
                intent = new Intent(mContext, KRSettingActivity.class);
                intent.putExtra("in_use_font", viewer.setting.txtTheme.font.name);
                intent.putExtra("left_distance", viewer.setting.workArea.pageHGap0);
                intent.putExtra("right_distance", viewer.setting.workArea.pageHGap1);
                getActivity().startActivityForResult(intent, 174);
                break;
            case 18:
                if (mainView != null) {
                    viewer.onViewerCmd(109);
                }
                break;
            case 19:
                viewer.onViewerCmd(119);
                break;

            case 20://显示方式
                showSetShowMethod(true);
                break;
            case 31:
                if (mainView != null) {
                    viewer.onViewerCmd(108);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The tip window is created lazily, so gravity takes effect only when no tip exists; a call
     * while a tip is showing just replaces the text. Each call cancels the pending hide and
     * schedules a new one 2000 ms later, so calls at 0 ms and 1500 ms keep the tip on screen until
     * 3500 ms.
     */
    public void showInfo(String info, int gravity) {
        if (infoView == null) {
            addInfoView(gravity);
        }

        if (infoView != null) {
            infoView.setText(info);
            if (infoView.getVisibility() != View.VISIBLE) {
                infoView.setVisibility(View.VISIBLE);
            }

            infoViewHandler.removeCallbacks(hideWin);
            infoViewHandler.postDelayed(hideWin, infoViewDuration);
        }

    }

    private int infoViewDuration = 2000;
    /**
     * Created during field initialization, so it posts to the looper of the thread that built the
     * frame.
     */
    private Handler infoViewHandler = new Handler();

    private Runnable hideWin = new Runnable() {
        @Override
        public void run() {
            hideInfo();
        }
    };

    /**
     * Hiding removes the window entirely, so the next showInfo builds a new one with the gravity
     * it is given.
     */
    private void hideInfo() {
        removeInfoView();
    }

    private void addInfoView(int gravity) {
        // The tip is an application-level window that cannot take focus or touches, so input still
        // reaches the page beneath it; it starts invisible until showInfo sets its text. A gravity
        // of 0 leaves the window manager's default placement.
        LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infoView = (TextView) mInflater.inflate(R.layout.dlg_info_view, null);
        infoView.setVisibility(View.INVISIBLE);
        winMgr = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        if (gravity != 0)
            lp.gravity = gravity;
        winMgr.addView(infoView, lp);
    }

    private void removeInfoView() {
        // Does nothing when no tip exists; clearing the field lets showInfo create a fresh window
        // next time.
        if (infoView != null) {
            winMgr.removeView(infoView);
            infoView = null;
        }
    }


    public boolean onViewerCmd(int cmd) {
        // Handles only chapter navigation and the offline command: 121 goes forward, 122 and 175
        // go back with the command passed on as the open flag, and 162 runs offlineChapterBar.
        // Every other command returns false, and so do the navigation commands for formats other
        // than KOT.
        boolean res = false;
        switch (cmd) {
            case 121: {
                res = nextChapter();
            }
            break;

            case 122: {
                reloadView.setVisibility(View.INVISIBLE); //防止手势翻章节不隐藏
                res = prevChapter(cmd);
            }
            break;
            case 175: {
                reloadView.setVisibility(View.INVISIBLE); //防止手势翻章节不隐藏
                res = prevChapter(cmd);
            }
            break;
            case 162: {//就近离线
                res = offlineChapterBar();
                break;
            }
        }
        return res;
    }

    private boolean nextChapter() {
        // A fresh AndroidKJViewerEventListener is built for each request; true means only that the
        // document is KOT and the request was passed on.
        if (viewer.isFormat("KOT")) {
            AndroidKJViewerEventListener listener = new AndroidKJViewerEventListener(viewer);
            listener.openNextChapter();
            return true;
        }
        return false;
    }

    private boolean prevChapter(int openFlag) {
        if (viewer.isFormat("KOT")) {
            AndroidKJViewerEventListener listener = new AndroidKJViewerEventListener(viewer);
            listener.openPrevChapter(openFlag);
            return true;
        }
        return false;
    }

    public final boolean offlineChapterBar() {
        // Only for KOT documents, whose document is cast to TextDocument and its file to
        // KJTextFileKot. KOCFileUtil fills chapterNumRet with two values for the tip bar, and its
        // result is stored as the offline flag before the early return, so a false result clears
        // the flag. The tip bar is hidden again 3 seconds later through the handler. Non-KOT
        // documents only clear isinlineBook.
        if (viewer.isFormat("KOT")) {
            KJTextFileKot txt = (KJTextFileKot) ((TextDocument) viewer.doc).getITextFile();
            OnlineResource onlineResource = txt.getOnlineResource();
            int chapter = txt.getCurOpenInnerFileIndex();

            String userName = ApplicationInfo.nbsApi.getUserName();
            int[] chapterNumRet = new int[2];
            boolean pressed = KOCFileUtil.offlineChapterPos(getContext(), userName, onlineResource.name,
                    onlineResource.id, chapter, chapterNumRet);
            viewer.setting.offlineModeSeting.isoffline = pressed;
            viewer.setting.offlineModeSeting.isinlineBook = true;
            if (!pressed)
                return false;


            //显示页码提示栏
            bottomBar.setCurChapter(chapter);
            bottomBar.setPgChapter(chapterNumRet[0], chapterNumRet[1]);

            if (!bottomBar.isShown()) {
                showBottomBar(true);
            }
            Handler handler = handlerReference.get();
            if (handler != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bottomBar.isShown()) {
                            showBottomBar(false);
                        }
                    }
                }, 3 * 1000);
            }
            //下载后续章节并保存到本地
            if (chapterNumRet[1] == 0 && !withoutCopyRight) {
                OnlineResourceItem item = (OnlineResourceItem) txt.getNextInnerFile();
                if (item == null)
                    return false;
                ChargeCenter charge = new ChargeCenter(this.getContext());
                charge.invisibleDownloadChapter(chapter, item, onlineResource);

            }
            return true;
        } else
            viewer.setting.offlineModeSeting.isinlineBook = false;
        return false;
    }

    private void showBottomBar(boolean show) {

    }

    private boolean isOnline() {
        return viewer.isOpen() && "KOT".equalsIgnoreCase((String) viewer.doc.getFormatName()) && !withoutCopyRight;
    }

    /**
     * 开启或关闭朗读选段图层的触摸监听
     */
    public void setSelectSpeakViewOnTouchListener(boolean enable) {
        // A null layer makes this a no-op. Disabling also hides the drag line and redraws, so no
        // line stays on screen while touches are ignored.
        if (speakSelectView == null) return;
        if (enable) {
            speakSelectView.setOnTouchListener(this);
        } else {
            speakSelectView.setOnTouchListener(null);
            speakSelectView.setShowLineState(false);
            speakSelectView.invalidate();
        }
    }


    /**
     * System touch slop in pixels, set in the handler constructor; drags no longer than this count
     * as taps.
     */
    private int mTouchSlop;
    /**
     * Raw screen Y of the last ACTION_DOWN, the origin for measuring drag distance.
     */
    private int downY;
    /**
     * Paragraph picked during the current drag, cleared on each down and whenever the drag turns a
     * page.
     */
    private ReadingParagraph fastSelectParagraph;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                fastSelectParagraph = null;
                turnNextPage = true;
                downY = (int) event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int moveY = (int) event.getRawY();
                // For example, with a slop of 8 px and a down at y 400, a move to 405 is ignored
                // while a move to 420 starts selection.
                if (Math.abs(moveY - downY) > mTouchSlop) {//滑动的距离有效
                    viewer.calcLinePos();
                    int x = (int) event.getX();
                    speakSelectView.setShowLineState(true);
                    speakSelectView.setDrawLineY(event.getY());
                    if (viewer.mReadingHelper != null) {
                        viewer.mReadingHelper.pauseSpeaking();
                        ReadingParagraph para = viewer.mReadingHelper.seletctParagraph(x, moveY);
                        if (para != null)
                            fastSelectParagraph = para;
                        TextPage page = ((TextDocument) viewer.doc).getPage();
                        if (page != null) {
                            if (moveY < page.startY) {
                                fastSelectParagraph = null;
                                turnNextPage = false;
                                viewer.onViewerCmd(117); //向上翻页
                            }
                            if (moveY > page.endY) {
                                fastSelectParagraph = null;
                                turnNextPage = true;
                                viewer.onViewerCmd(116); //向下翻页
                            }
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (speakSelectView.getShowLineState()) {
                    speakSelectView.setShowLineState(false);
                    int moveY = (int) event.getRawY();
                    if (Math.abs(moveY - downY) > mTouchSlop)//滑动的距离有效
                    {
                        if (viewer.mReadingHelper != null) {
                            int fastLine = 0;
                            if (fastSelectParagraph != null) {
                                fastLine = fastSelectParagraph.getStartLine();
                                viewer.mReadingHelper.setFastSelectPara(fastSelectParagraph);
                            } else if (!turnNextPage) {
                                //获取当前页最后一段
                                List<ReadingParagraph> pList = ((TextDocument) viewer.doc).getPage().getParagraphs();
                                if (pList.size() > 0) {
                                    ReadingParagraph para = pList.get(pList.size() - 1);
                                    fastLine = para.getStartLine();
                                    viewer.mReadingHelper.setFastSelectPara(para);
                                }
                            }
                            viewer.mReadingHelper.stopSpeaking();
                            // A start line of 0 also clears a paragraph set above whose own start
                            // line is 0.
                            if (fastLine == 0)
                                viewer.mReadingHelper.setFastSelectPara(null);
                            viewer.mReadingHelper.startSpeaking((TextDocument) viewer.doc, fastLine);
                        }
                    }
                } else {
                    if (readingSetBar.getShowStatus()) {
                        showSetBar(false);
                        if (viewer.mReadingHelper != null) {
                            viewer.mReadingHelper.resumeSpeaking();
                            readingSetBar.setPauseState(false);
                        }
                    } else {
                        showSetBar(true);
                        if (viewer.mReadingHelper != null) {
                            viewer.mReadingHelper.pauseSpeaking();
                            readingSetBar.setPauseState(true);
                        }
                    }
                }
                break;
        }
        // Redraws the layer after every event so the line follows the finger or disappears.
        speakSelectView.invalidate();
        return true;
    }

}
