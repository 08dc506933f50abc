/*
 * Shows a document viewer on a SurfaceView and feeds it this view's input. It registers text and
 * picture renderers, binds to an AndroidKJViewer in onActived(true), and forwards key, touch and
 * window-visibility events to that viewer. Drawing is never done inline: refresh and the
 * invalidate overrides post message 1 to a Handler, whose update locks the surface canvas and runs
 * drawViewer. drawViewer paints the background, then either steps a running bitmap page-turn
 * animation or has the viewer draw its dirty area. aniRefresh builds that animation from
 * screenshots taken before and after a page action, and onActived(false) tears everything down and
 * sets isExited, which makes the input and action handlers return early.
 */
package com.torsaza.framework.os.android.ui.main;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.pic.IKJPicFile;
import com.torsaza.framework.model.viewer.DocumentRenderFactory;
import com.torsaza.framework.model.viewer.IKJViewerEventListener;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.IPicDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.TextDocument;
import com.torsaza.framework.model.viewer.TextLine;
import com.torsaza.framework.model.viewer.TextPage;
import com.torsaza.framework.model.viewer.config.AnimationFX;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.model.AndroidKJViewerEventListener;
import com.torsaza.framework.os.android.model.AndroidPicDocumentRender;
import com.torsaza.framework.os.android.model.AndroidTextDocumentRender;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.os.android.net.nbs.NBSApiCallback;
import com.torsaza.framework.os.android.net.util.ChargeCenter;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.os.android.util.AndroidUtil;
import com.torsaza.framework.os.android.util.MLog;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.hd.R;

import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView extends SurfaceView implements IKJViewerHost, SurfaceHolder.Callback {

    /**
     * Called from onKeyDown when the back key arrives while the reading helper is speaking or the
     * viewer's back flag is set; the key is consumed even if no listener is set.
     */
    public interface KeyEventListener {
        void onKeyBack();
    }

    protected AndroidKJViewer viewer         = null;
    protected AndroidBmpAnimator _bmpAni = null;
    protected IKJViewerEventListener viewerEventListener  = null;
    protected AndroidDisplay disp          = new AndroidDisplay();
    private Drawable bkgDrawable;
    private Context mContext;
    private KeyEventListener keyEventListener;
    /**
     * Static, so shared by every instance; setBackgroundDrawable uses them only while
     * KingViewHeight is non-zero, and releaseResource resets both to 0.
     */
    public static int KingViewWidth;
    public static int KingViewHeight;
    public AndroidKJFileView(Context context) {
        super(context);
        mContext = context;
        initUI();
    }

    public AndroidKJFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI();
    }

    public void setKeyEvent(KeyEventListener keyEvent) {
        this.keyEventListener = keyEvent;
    }

	@TargetApi(23)
    private final void initUI() {
        setFocusable(true);
        setFocusableInTouchMode(true);
        
        DocumentRenderFactory.registerRender(1,  new AndroidTextDocumentRender());
        DocumentRenderFactory.registerRender(3,  new AndroidPicDocumentRender());
        
        getHolder().addCallback(this);

    }

    @Override
    public void setBackgroundDrawable(Drawable bkg) {
        this.bkgDrawable = bkg;
        // Only the height decides the fallback: with KingViewWidth 1080 and KingViewHeight 0, both
        // bounds come from the display size instead.
        int w = KingViewWidth, h = KingViewHeight;
        if (KingViewHeight == 0) {
             w = AndroidUtil.getDisplayWidth(mContext);
             h = AndroidUtil.getDisplayHeight(mContext);
        }
        this.bkgDrawable.setBounds(0, 0, w, h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where oldw and oldh are 0: 0x0 to 1080x1920 does nothing, while
        // 1080x1920 to 1920x1080 calls changeViewBkg(this, true). Exceptions from that call are
        // printed, not thrown.
        if ((h != oldh && oldh != 0) || (w != oldw && oldw != 0)) {
            try {
                viewer.changeViewBkg(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void resetKJViewerEnv() {
        if (viewer != null) {
            viewer.changeViewBkg(this, false);
        }
    }


    /**
     * 绘制文档
     */
    protected void drawViewer(Canvas canvas) {
        // Without a background drawable the surface is cleared to transparent, so the previous
        // frame does not show through.
        if (bkgDrawable != null)
            bkgDrawable.draw(canvas);
        else {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
        }

        // While an animation runs, each frame draws only the animation and returns. When it
        // reports stopped, the field is cleared and a full refresh is requested. Then the check
        // below passes, so the document is also drawn in this same pass.
        if (_bmpAni != null) {
            viewer.bmpAnimatorDraw(this, canvas, _bmpAni);
            if (!_bmpAni.isStop())
                return;
            _bmpAni = null;
            // 整屏刷新
            viewer.refresh(true, null);
        }

        if (_bmpAni == null) {
            // The clip of the locked canvas becomes the viewer's dirty area. An empty clip
            // (getClipBounds returns false) passes null instead. _dirtyRc and dirtyArea are fields
            // reused on every frame.
            if (!canvas.getClipBounds(_dirtyRc))
                viewer.setDirtyRect(null);
            else {
                dirtyArea.init(_dirtyRc.left, _dirtyRc.top, _dirtyRc.right, _dirtyRc.bottom);
                viewer.setDirtyRect(dirtyArea);
            }

            // disp is rebound to the new canvas on every frame before the viewer draws into it.
            disp.init(this, canvas);
            viewer.draw(disp);
        }
    }


    @Override
    public void refresh(boolean isFlip, Rect dirtyRc) {
        // 刷新操作只能在ui线程执行
        if (Looper.getMainLooper().equals(Looper.myLooper())) {
            // A null rect invalidates the whole view. Otherwise its edges go through invalidate(l,
            // t, r, b), which posts a new android Rect. Calls made off the main looper are
            // dropped, not queued.
            if (dirtyRc == null)
                invalidate();
            else
                invalidate(dirtyRc.left, dirtyRc.top, dirtyRc.right, dirtyRc.bottom);
        }
    }

    @Override
    public void invalidate() {
        if (handler == null)
            return;
        // No rect is attached, so msg.obj is null.
        handler.sendEmptyMessage(1);
    }

    @Override
    public void invalidate(android.graphics.Rect dirty) {
        if (handler == null)
            return;
        handler.sendMessage(handler.obtainMessage(1, dirty));
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if (handler == null)
            return;
        handler.sendMessage(handler.obtainMessage(1, new android.graphics.Rect(l, t, r, b)));
    }

    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that builds
     * the view. msg.what is not checked; every message leads to update.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            android.graphics.Rect rc = (android.graphics.Rect) msg.obj;
            update(rc);
        }
    };

    private void update(android.graphics.Rect rc) {
        // Draws only while the context is an Activity that is not finishing. lockCanvas returns
        // null when the surface is not ready; then nothing is drawn and no unlock is needed. Each
        // successful lock must be followed by unlockCanvasAndPost, or the frame is never shown.
        if (mContext != null && mContext instanceof Activity && !((Activity) mContext).isFinishing()) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                drawViewer(canvas);
                try {
                    getHolder().unlockCanvasAndPost(canvas);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * viewer激活事件
     *
     * @param actived 激活与否
     */
    public void onActived(KJViewer viewer, boolean actived) {
        // The cast means only an AndroidKJViewer can be activated. Deactivation uses the
        // parameter, not the field, and calls releaseResource last, because that method nulls
        // this.viewer, the context and the handler. isExited is not cleared on the activating
        // branch.
        if (actived) {
            this.viewer = (AndroidKJViewer) viewer;
            viewerEventListener = new AndroidKJViewerEventListener(this.viewer);
            viewer.addListener(viewerEventListener);
            viewer.setOwner(this);
            // 重置阅读环境
            resetKJViewerEnv();
        } else {
            MLog.d("RESOURCE", "******AndroidKJFileView onActived(false)");
            isExited = true;
            if (_bmpAni != null) {
                _bmpAni.stop();
                _bmpAni = null;
            }
            // 解绑事件监听器
            if (viewerEventListener != null) {
                viewer.removeListener(viewerEventListener);
                ((AndroidKJViewerEventListener) viewerEventListener).release();
                viewerEventListener = null;
            }
            // 解绑界面,
            viewer.setOwner(null);
            releaseResource();
        }
    }


    /**
     * 执行由动画触发的事件
     *
     * @param code
     */
    private final void onAction(int code) {
        if (isExited) return;
        switch (code) {
            case 116:
                // Returns the viewer to normal mode first when it is in another mode with a type-1
                // document in drag-page mode.
                if (!viewer.isNormalMode() && viewer.getDocType() == 1 && viewer.setting.txtSetting.isDragPageMode()) {
                    viewer.setNormalMode();
                }
                if (viewer != null) {
                    viewer.doc.nextPage();
                    try {//记录是否完全阅读完EPUB
                        // After advancing, the end-of-file event fires if the new page is empty,
                        // or if it holds a single line whose size is under 4. For example, one
                        // line of size 3 fires it and size 4 does not. A document that is not a
                        // TextDocument fails the cast, and the exception is printed.
                        TextPage pos = ((TextDocument) viewer.doc).getPage();
                        if (pos.isEmpty()) {
                            viewer.fireEndOfFileEvent(null);
                            return;
                        }
                        int len = pos.lines.size();
                        TextLine line = pos.lines.get(0);
                        if (len == 1 && line.size < 4) {
                            viewer.fireEndOfFileEvent(null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 117:
                if (!viewer.isNormalMode() && viewer.getDocType() == 1 && viewer.setting.txtSetting.isDragPageMode()) {
                    viewer.setNormalMode();
                }
                if (viewer != null)
                    viewer.doc.prevPage();
                break;
            case 109:
            case 123:
            case 124:
            	viewer.changeViewBkg(this, false);
                break;
        }
    }


    /**
     * Does nothing without an open-file path or when readBookId is -1. With no network it only
     * calls youNeedToOpenNet. It contacts ChargeCenter only when the network is up and the user is
     * logged in.
     */
    public void reLoad() {
        final TorsaZaApp app = (TorsaZaApp) mContext;
        final  String path = app.getFrame().getOpenFilePath();
        if (path == null || ApplicationInfo.readBookId == -1) {
            return;
        }
        NBSApiCallback apiCallback = new NBSApiCallback() {
            @Override
            public void onFinished(Object object) {
                // Reopening via asyncOpenFile with code 109 happens only if the API user name is
                // non-empty and a viewer is still bound when the call finishes.
                if (StringUtil.isEmpty(ApplicationInfo.nbsApi.getUserName())) {
                    return;
                }
                if (viewer != null && path != null) {
                    viewer.asyncOpenFile(path, null, 109);
                }
            }
        };
        boolean isOpen = false;
        if (!AndroidHardware.networkIsAvailable(mContext)) {
            ApplicationInfo.youNeedToOpenNet(mContext);
        } else {
            if (ApplicationInfo.logined(mContext)) {
                isOpen = true;
            }
        }
        if (isOpen) {
            new ChargeCenter(mContext).BookshelfOpen(mContext, ApplicationInfo.readBookId, apiCallback, true);
        }
    }

    /**
     * Set only in onActived(false); checked first by onAction, the key, touch and visibility
     * handlers and getTitle.
     */
    private boolean isExited = false;

    /**
     * 阅读器viewer
     *
     * @param aniId 动画ID；116 下一页，117 上一页
     * @return 找到并启动动画时返回 true
     */
    @Override
    public boolean aniRefresh(int aniId, Object data) {
        // Ids outside this list return false at once. For 116 and 117 the turn sound plays and a
        // visible reload view is hidden, even if no animation follows.
        if (aniId == 105 || aniId == 106 || aniId == 109 || aniId == 120 || aniId == 116 || aniId == 117 || aniId == 123 || aniId == 124) {
            if (aniId == 116 || aniId == 117) {
                viewer.turnPageSoundPlay();
                if (((TorsaZaApp) mContext).getFrame().getReloadViewVisibily() == View.VISIBLE)
                    ((TorsaZaApp) mContext).getFrame().setReloadViewVisibility(View.INVISIBLE);
            }
            // Requires an open document with this view active. An animation already running
            // swallows the request: it returns true without running the action.
            if (viewer.isOpen() && viewer.getActiveView() == this) {
                if (_bmpAni != null)
                    return true;
                AnimationFX aniFX = viewer.getAnimationFX(aniId);
                if (aniFX != null && aniFX.isEnableFX()) {
                    // source bmp
                    Bitmap srcBmp = viewer.lastScreen;
                    if (aniId == 105 || aniId == 106 || aniId == 109 || aniId == 123 || aniId == 124) {
                        viewer.lastScreen = null;
                    } else {
                        srcBmp = viewer.createScreenShots(this);
                    }

                    // With a disabled effect or no source bitmap, onAction is not called here and
                    // false is returned.
                    if (srcBmp != null) {
                        onAction(aniId);
                        // to bmp
                        Bitmap toBmp = viewer.createScreenShots(this);
                        _bmpAni = viewer.createBmpAnimator(srcBmp, toBmp, aniFX);
                        // If no animator is built, a plain redraw is queued and the request still
                        // counts as handled.
                        if (_bmpAni != null)
                            _bmpAni.start(this);
                        else
                            invalidate();
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void stopFlipAnimation() {
        if (_bmpAni != null) {
            _bmpAni.stop();
            _bmpAni = null;
            refresh(true, null);
        }
    }

    // 脏刷新区域
    private android.graphics.Rect _dirtyRc = new android.graphics.Rect();

    /**
     * Viewer-side copy of the canvas clip bounds, filled in drawViewer.
     */
    private Rect dirtyArea = new Rect();

    /**
     * Menu is handled on key up only if the last key down was menu; any other key down clears the
     * flag.
     */
    private boolean keyMenuPressed = false;

    /**
     * Back is checked in order: auto-scroll mode returns to normal mode; speaking or the back flag
     * goes to keyEventListener. Otherwise the viewer, then the default View handling, get the key.
     */
    public boolean onKeyDown(int key, KeyEvent evt) {
        if (isExited)
            return true;
        keyMenuPressed = ((key == KeyEvent.KEYCODE_MENU));
        if (key == KeyEvent.KEYCODE_BACK) {
            if (this.viewer.isAutoScrollMode()) {
                viewer.setNormalMode();
                return true;
            }
            if ((this.viewer.mReadingHelper != null && this.viewer.mReadingHelper.getIsOpenSpeaking()) ||
                    viewer.isBackFlag()) {
                if (this.keyEventListener != null)
                    this.keyEventListener.onKeyBack();
                return true;
            }
        }
        if (viewer.onKeyDown(key))
            return true;
        return super.onKeyDown(key, evt);
    }

    /**
     * The viewer sees the key first. An unhandled menu key-up clears the document context info,
     * when a document is open, and shows options menu 13.
     */
    public boolean onKeyUp(int key, KeyEvent evt) {
        if (isExited)
            return true;
        if (viewer.onKeyUp(key))
            return true;
        else if (key == KeyEvent.KEYCODE_MENU && keyMenuPressed) {
            if (viewer.isOpen()) {
                viewer.doc.setContextInfo(null);
            }
            viewer.showOptionsMenu(13);
            keyMenuPressed = false;
            return true;
        } else
            return super.onKeyUp(key, evt);
    }

    /**
     * Same values as MotionEvent.ACTION_MASK, ACTION_POINTER_DOWN and ACTION_POINTER_UP.
     */
    private final static int ACTION_MASK = 0xff;
    private final static int ACTION_POINTER_DOWN = 5;
    private final static int ACTION_POINTER_UP = 6;



    /**
     * Looked up by reflection on first use and cached for later events; a failed lookup or call
     * leaves number at 1.
     */
    private Method  getXMethod;
    private Method  getYMethod;
    private Method  getPointCountMethod;

    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if (isExited)
            return true;
        if (viewer != null && viewer.isOpen()) {
            if (evt == null)
                return true;
            int action = evt.getAction();
            // Plain down and up are reported as point 0, before any pointer counting.
            if (action == MotionEvent.ACTION_DOWN) {
                viewer.onPointDown(0, (int) evt.getX(), (int) evt.getY());
                return true;
            } else if (action == MotionEvent.ACTION_UP) {
                viewer.onPointUp(0, (int) evt.getX(), (int) evt.getY());
                return true;
            }
            // 反射读取失败时按单点处理
            Integer number = 1;
            int x1 = -1, y1= -1, x2= -1, y2= -1;
            try {
                if (getXMethod == null)
                    getXMethod = MotionEvent.class.getMethod("getX", new Class[]{int.class});
                if (getYMethod == null)
                    getYMethod = MotionEvent.class.getMethod("getY", new Class[]{int.class});
                if (getPointCountMethod == null)
                    getPointCountMethod = MotionEvent.class.getMethod("getPointerCount");

                Integer count = (Integer) getPointCountMethod.invoke(evt);
                // Coordinates are read only for the first two pointers and only when more than one
                // is down. Otherwise x1, y1, x2 and y2 stay -1.
                if (count > 1) {
                    x1 = (int) ((Float) getXMethod.invoke(evt, 0)).floatValue();
                    y1 = (int) ((Float) getYMethod.invoke(evt, 0)).floatValue();
                    x2 = (int) ((Float) getXMethod.invoke(evt, 1)).floatValue();
                    y2 = (int) ((Float) getYMethod.invoke(evt, 1)).floatValue();
                }
                number = count;
            } catch (Exception e) {
            }

            // Strips the pointer-index bits: a second finger going down arrives as 0x105 and
            // becomes 5, matching ACTION_POINTER_DOWN.
            action = action & ACTION_MASK;
            switch (action) {
                case MotionEvent.ACTION_MOVE:
                    // With two fingers, number is 2 and a move goes to onPoint2Move with both
                    // points; with one finger, the event's primary coordinates go to onPointMove.
                    if (number < 2) {
                        viewer.onPointMove(0, (int) evt.getX(), (int) evt.getY());
                    } else {
                        viewer.onPoint2Move(0, x1, y1, x2, y2);
                    }
                    return true;
                case ACTION_POINTER_UP:
                    if (number > 1) {
                        viewer.onPoint2Up(0, x1, y1, x2, y2);
                    }
                    return true;
                case ACTION_POINTER_DOWN:
                    if (number > 1) {
                        viewer.onPoint2Down(0, x1, y1, x2, y2);
                    }
                    return true;
            }
        } else {
            // With no open document, a tap reloads when the frame reports open-file status, or
            // else toggles full screen. The event still reaches super.
            if (evt.getAction() == MotionEvent.ACTION_DOWN) {
                if (((TorsaZaApp) mContext).getFrame().getOpenFileStatus()) {
                    reLoad();
                } else {
                    viewer.setFullScreen(!viewer.setting.isFullScreenMode());
                }
            }
        }
        return super.onTouchEvent(evt);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (isExited)
            return;
        // Only auto-scroll mode reacts: hiding the window blocks the viewer, and showing it
        // unblocks the viewer and redraws.
        if (viewer != null && viewer.setting != null && viewer.setting.txtSetting != null) {
            if (viewer.setting.txtSetting.isAutoScrollMode()) {
                if (visibility == View.VISIBLE) {
                    viewer.setBlockMode(false);
                    viewer.refresh(false, null);
                } else
                    viewer.setBlockMode(true);
            }
        }
    }

    public final Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    public String getTitle() {
        if (!isExited && viewer != null && viewer.isOpen()) {
            KJFileUrl url = KJFileUrl.parse(viewer.doc.getFullPath());
            String title = FileInfo.getFileName(url.filePath);
            String innerFile = null;
            try {
                int docType = viewer.getDocType();
                switch (docType) {
                    case 1:
                        if (url.isCompositeFile()) {
                            if (viewer.isFormat("EPUB2") || viewer.isFormat("KOT")) {
                                InnerFileInfo cur = viewer.doc.getCurOpenInnerFile();
                                List<InnerFileInfo> files = viewer.doc.getCompositeFileChapters();
                                if (files == null || files.isEmpty())
                                    files = viewer.doc.getInnerFiles();
                                if (files != null) {
                                    for (InnerFileInfo info : files) {
                                        if (info != null && !StringUtil.isEmpty(info.innerFilePath) && info.innerFilePath.equalsIgnoreCase(cur.innerFilePath)) {
                                            innerFile = info.title;
                                            break;
                                        }
                                    }
                                }
                                if (innerFile == null)
                                    innerFile = cur.title;
                            } else if (!viewer.isChmFormat())
                                innerFile = FileInfo.getFileName(url.innerFilePath);
                            // For a CHM composite file innerFile stays null, so the book name is
                            // returned.
                            if (innerFile == null)
                                return title;
                        }
                        break;
                    case 3:
                        if (url.isCompositeFile()) {
                            IPicDocument doc = (IPicDocument) viewer.doc;
                            IKJPicFile picFile = doc.getIKJPicFile();
                            // Position is shown 1-based: curPos 0 in a file of 12 pictures gives
                            // "name (1/12)".
                            return FileInfo.getFileName(url.filePath) + " (" + (doc.getCurPos() + 1) + "/" + picFile.getPicCount() + ")";
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception | Error e) {
                // 出错时返回已取得的标题
            }
            // A plain (not composite) file has no inner-file title, so the book name is shown.
            return innerFile != null ? innerFile : title;
        }
        return getActivity().getString(R.string.app_name);
    }

    @Override
    public boolean onViewerCmd(int cmd) {
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        refresh(false, null);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    private void releaseResource() {
        // Pending draw messages are removed before the fields are nulled, so none run afterwards.
        // Unregistering keys 1 and 3 affects the shared factory for every instance. After this,
        // the invalidate overrides return early because handler is null.
        MLog.d("RESOURCE", "******AndroidKJFileView releaseResource");
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        DocumentRenderFactory.unregisterRender(1);
        DocumentRenderFactory.unregisterRender(3);
        viewer = null;
        disp = null;
        dirtyArea = null;
        _dirtyRc = null;
        bkgDrawable = null;
        mContext = null;
        handler = null;
        KingViewWidth = KingViewHeight = 0;
    }

}
