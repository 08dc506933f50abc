/*
 * Turns touch input on the reading view into page-flip drags, taps, long presses and edge-strip
 * brightness or zoom adjustments. A press resets state and starts a DragHelper gesture plus a
 * long-press timer. Moves and the release feed the helper, and on the first qualifying status
 * init() captures before-and-after screenshots of a page turn. draw() then renders the helper's
 * animation from those bitmaps on each refresh and clears everything once the helper reports it is
 * done. The tool becomes the sketch renderer only while proxy is set, and recycle() frees the
 * bitmaps and releases the helper.
 */
package com.torsaza.framework.os.android.model.tool;

import android.graphics.Bitmap;
import android.view.View;

import com.torsaza.framework.model.viewer.Annotation;
import com.torsaza.framework.model.viewer.HyperLink;
import com.torsaza.framework.model.viewer.IDisplay;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IDocumentRender;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.IKJViewerTimerTaskCallback;
import com.torsaza.framework.model.viewer.IPicDocument;
import com.torsaza.framework.model.viewer.ITextDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerContextInfo;
import com.torsaza.framework.model.viewer.KJViewerQuickAdjustmentEventArgs;
import com.torsaza.framework.model.viewer.PicDocument;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.config.ViewerSetting;
import com.torsaza.framework.model.viewer.tool.KJViewerToolBase;
import com.torsaza.framework.model.viewer.tool.ToolConstant;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.ui.main.AndroidBmpAnimator;
import com.torsaza.framework.os.android.ui.main.AndroidDisplay;

import java.util.TimerTask;

public class AndroidKJViewerDragTool extends KJViewerToolBase implements IDocumentRender {
    /**
     * Single reusable gesture helper, re-initialised on every press; proxy points at it only once
     * page bitmaps exist for the current gesture.
     */
    private DragHelper defProxy = new DragHelper();
    /**
     * Last accepted pointer position; -1 marks that no gesture is in progress.
     */
    private float lastX = -1;
    private float lastY = -1;

    /**
     * Position of the initial press, used as the origin for zoom and brightness drags.
     */
    private float pressX = -1;
    private float pressY = -1;
    private Bitmap srcBmp;
    private Bitmap destBmp;
    private boolean zoomMode = false;// 是否已进入缩放模式
    /**
     * Records whether auto-scroll was active at press time, so that the next tap only ends it
     * instead of acting on a region.
     */
    private boolean isAutoScrollMode = false;
    private IDocument doc;
    public static final String Name = "Text.DragTool";
    private DragHelper proxy;
    /**
     * 0 when no edge strip was hit, 1 for the left brightness strip, 3 for the right zoom strip,
     * as returned by inZoomArea().
     */
    private int hitZoomArea = 0;
    private int baseValue = 0;
    private float scaleBeforeZoom = 0;

    private Rect tmpArea = new Rect();
    private TimerTask longPressTask = null;

    /**
     * Whether the document was at its end (EOF) or start (BOF) before the last page turn; draw()
     * uses this to fire the matching event.
     */
    private final int NORMAL = 0;
    private final int BOF = 1;
    private final int EOF = 2;
    private int curPos = NORMAL;

    @Override
    public boolean onPointDown(int id, int x, int y) {
        KJViewer gviewer = getViewer();
        if (gviewer != null) {
            IKJViewerHost host = gviewer.getOwner();
            if (host != null)
                host.stopFlipAnimation();

            // Auto-scroll is left immediately, but the flag is kept so that onClick() can swallow
            // the tap that stopped it.
            isAutoScrollMode = gviewer.isAutoScrollMode();
            if (isAutoScrollMode) {
                gviewer.setNormalMode();// 强行退出自动卷动模式
            }
            lastX = x;
            pressX = x;
            lastY = y;
            pressY = y;
            zoomMode = false;

            hitZoomArea = 0;

            proxy = null;
            curPos = NORMAL;
            gviewer.getDocType();
            Rect rect = gviewer.setting.workArea.area;
            defProxy.init();
            // begin() decides whether this press may turn into an animated drag; only then are the
            // press time and long-press timer armed.
            boolean playAnimation = defProxy.begin(lastX, lastY, rect.width(), rect.height());
            if (playAnimation) {
                defProxy.recordPressTime();
                startLongPressTimer();
            } else {
                proxy = null;
            }
        }
        return true;
    }

    @Override
    public boolean onPointMove(int id, int x, int y) {
        KJViewer gviewer = getViewer();
        Rect workArea = gviewer.setting.workArea.area;

        if (gviewer != null) {
            // Jitter within MoveTolerance of the last accepted point is ignored, so small tremors
            // neither move the helper nor trigger a refresh.
            if (Math.abs(lastX - x) > DragHelperConstant.MoveTolerance
                    || Math.abs(lastY - y) > DragHelperConstant.MoveTolerance) {
                lastX = x;
                lastY = y;

                // 取移动前的状态
                int status = defProxy.getStatus();
                defProxy.move(lastX, lastY, workArea.width(), workArea.height());
                // The status read before the move decides the action; at status 3 the page bitmaps
                // are captured once per gesture, because proxy stays set until recycle().
                if (status == 3) {
                    if (proxy == null) {
                        int action = defProxy.getAction();
                        init(action);
                        proxy = defProxy;
                    }

                    gviewer.refresh(true, null);
                }
            }
        }
        return true;
    }

    @Override
    public boolean onPointUp(int id, int x, int y) {
        KJViewer gviewer = getViewer();
        Rect workArea = gviewer.setting.workArea.area;

        // Clears the coordinates first so that a late long-press callback sees the -1 sentinel
        // rather than a stale position.
        lastX = lastY = pressX = pressY = -1;

        if (defProxy != null) {
            defProxy.end(x, y, workArea.width(), workArea.height());
            int status = defProxy.getStatus();
            switch (status) {
                case 1:
                    gviewer.setDirtyRect(null);
                    gviewer.refresh(true, null);
                    break;
                case 4:// 点击
                    // A tap is handled, then any bitmaps and helper state are dropped, since no
                    // animation follows.
                    onClick(x, y);
                    recycle();
                    break;
                default:
                    if (status == 5) {// 播放完毕
                        gviewer.turnPageSoundPlay();
                    }
                    // A release can arrive without a qualifying move, so the page turn and bitmaps
                    // are prepared here if the move handler did not already do so.
                    if (proxy == null) {
                        int action = defProxy.getAction();
                        init(action);
                        proxy = defProxy;
                    }

                    gviewer.setDirtyRect(null);
                    // 播放动画
                    gviewer.refresh(true, null);
                    break;
            }
        }

        zoomMode = false;
        hitZoomArea = 0;
        stopLongPressTimer();
        return true;
    }

    /**
     * True when the last point lies within TOUCH_SLOP of the given press point on both axes; the
     * width and height arguments do not affect the result.
     */
    private boolean inClickArea(float pressX, float pressY, int width, int height) {
        if (Math.abs(lastX - pressX) > ToolConstant.TOUCH_SLOP
                || Math.abs(lastY - pressY) > ToolConstant.TOUCH_SLOP)
            return false;
        return true;
    }

    protected void onClick(int x, int y) {
        KJViewer gloviewer = getViewer();
        // Maps the tap to a horizontal and a vertical region; 0 on either axis means the tap is
        // outside and nothing happens.
        int hitX = getSetting().workArea.hitTestH(x);
        int hitY = getSetting().workArea.hitTestV(y);
        if (hitX == 0 || hitY == 0 || !gloviewer.isOpen()) {
            return;
        }
        int hittest;
        // With gtclkMode 0 the axes swap roles, so a horizontal split of the screen drives the
        // region choice instead of the vertical one.
        if (gloviewer.setting.txtGesture.gtclkMode == 0) {
            hittest = hitY;
            hitY = hitX;
            hitX = hittest;
        }
        if (gloviewer.getDocType() == 1
                && gloviewer.setting.txtTypeset.isVertical) {
            // For vertical text the horizontal region is used, and with gtclkMode 0 regions 1 and
            // 3 are mirrored (1 becomes 3, 3 becomes 1, 2 stays), so the tap side matches the
            // reading direction.
            hittest = gloviewer.setting.txtGesture.gtclkMode == 0 ? (hitX == 3 ? 1 : (hitX == 1 ? 3
                    : hitX)) : hitX;

        } else {
            hittest = hitY;

        }
        if (isAutoScrollMode) {
            isAutoScrollMode = false;
            gloviewer.refresh(true, null);
            return;
        }

        // A hyperlink under the tap takes priority over region handling; it is marked read and
        // redrawn before the jump.
        HyperLink link = gloviewer.hitHyperLink(x, y);
        if (link != null) {
            link.hasRead = true;
            gloviewer.refresh(true, null);
            gloviewer.jumpToHyperLink(link);
            return;
        }

        switch (hittest) {
            case 1:
                // Outer regions send a command only in full-screen mode; otherwise the first tap
                // just enters full screen.
                if (gloviewer.setting.isFullScreenMode()) {
                    gloviewer.onViewerCmd(117);
                } else {
                    getViewer().setFullScreen(true);
                }
                break;
            case 2:// 中央区域
                gloviewer.setFullScreen(!getViewer().setting.isFullScreenMode());
                break;
            case 3:
                if (gloviewer.setting.isFullScreenMode()) {
                    gloviewer.onViewerCmd(116);
                } else {
                    getViewer().setFullScreen(true);
                }
                break;

        }
    }

    public void onLongClick(int x, int y) {
        KJViewer gloviewer = getViewer();
        if (gloviewer == null)
            return;
        switch (gloviewer.getDocType()) {
            case 1:
                // For text documents the context menu is shown only over an annotation; elsewhere
                // the long press runs command 131 with the touch position, if that mode is
                // configured.
                Annotation annotation = ((ITextDocument) doc).hitAnnotation(x, y);
                KJViewerContextInfo contextInfo = new KJViewerContextInfo(gloviewer, x, y,
                        annotation);
                if (annotation != null) {
                    gloviewer.showContextMenu(contextInfo);
                } else if (gloviewer.setting.txtGesture.gtlongClkMode == 131) {
                    gloviewer.doc.setContextInfo(contextInfo);
                    gloviewer.onViewerCmd(131);
                }
                break;
            case 3:
                gloviewer.showContextMenu(null);
                break;
        }
    }

    protected void onZoomBegin(int x, int y) {
        KJViewer gviewer = getViewer();
        if (hitZoomArea == 1) {
            // Captures the starting brightness; a negative stored value is treated as 50 so the
            // drag has a usable base.
            baseValue = gviewer.setting.globSetting.screenLight;
            if (baseValue < 0) {
                baseValue = 50;
            }
        } else {
            if (gviewer.getDocType() == 3) {
                // Picture documents zoom by scale factor and text documents by font size, so only
                // the matching base is recorded.
                scaleBeforeZoom = ((IPicDocument) doc).getZoomScale();
            } else {
                baseValue = gviewer.setting.txtTheme.font.size;
            }
        }
    }

    protected void onZoom(int x, int y) {
        float zoomScale;
        int zoomType;
        // Adjustments apply only while the pointer stays inside the strip that started the
        // gesture.
        if (inZoomArea(x, y) == hitZoomArea) {
            KJViewer gviewer = getViewer();
            // Fraction of twice the work height dragged upwards from the press point; e.g. pressY
            // 600, y 200, height 800 gives 400 / 800 / 2 = 0.25.
            float k = (pressY - y) / gviewer.setting.workArea.height() / 2;
            int maxValue, minValue;
            if (hitZoomArea == 1) {
                maxValue = 100;
                minValue = 2;
            } else {
                minValue = ViewerSetting.Constant.MIN_FONT_SIZE;
                maxValue = ViewerSetting.Constant.MAX_FONT_SIZE;
            }
            int value;
            // Negative k scales toward the minimum and positive k toward the maximum; e.g.
            // brightness base 50 with k 0.25 gives 50 + 0.25 * (100 - 50) = 62, and k -0.25 gives
            // 50 - 0.25 * 48 = 38.
            if (k < 0) {
                value = (int) (baseValue + k * (baseValue - minValue));
            } else {
                value = (int) (baseValue + k * (maxValue - baseValue));
            }
            if (value < minValue) {
                value = minValue;
            }
            if (value > maxValue) {
                value = maxValue;
            }
            if (hitZoomArea == 1) {
                // Unchanged values return early so that no redundant adjustment event is fired.
                if (gviewer.setting.globSetting.screenLight == value)
                    return;

                gviewer.fireQuickAdjustment(new KJViewerQuickAdjustmentEventArgs(gviewer,
                        1, value));
            } else {

                switch (gviewer.getDocType()) {
                    case 3:
                        if (scaleBeforeZoom <= 0) {
                            return;
                        }
                        // Picture zoom ignores k and steps 0.1 per twentieth of the area height;
                        // e.g. height 800 gives 40 px steps, so a 120 px upward drag adds 0.3 to
                        // the starting scale.
                        int changeValue = (int) ((pressY - y) / (getViewer().setting.workArea.area
                                .height() / 20.0f));
                        zoomScale = scaleBeforeZoom + changeValue * 0.1f;
                        zoomType = 3;
                        PicDocument picDocument = (PicDocument) this.doc;
                        // The scale is clamped to 0.2 through 5 and reported as a percentage, so
                        // 1.3 becomes 130.
                        if (zoomScale < 0.2f)
                            zoomScale = 0.2f;
                        if (zoomScale > 5)
                            zoomScale = 5;

                        if (zoomScale == picDocument.getZoomScale())
                            return;

                        value = (int) (zoomScale * 100);
                        break;
                    case 1:
                        if (gviewer.setting.txtTheme.font.size == value)
                            return;
                        zoomType = 2;
                        break;
                    default:
                        return;
                }

                gviewer.fireQuickAdjustment(new KJViewerQuickAdjustmentEventArgs(gviewer,
                        zoomType, value));
            }
        }
    }

    protected void onZoomEnd(int x, int y) {
        KJViewer gviewer = getViewer();
        int eventType;
        // The closing event type mirrors the one used during the drag: 1 for brightness, 2 for
        // text font size, and 3 for picture zoom, which also redraws and clears the stored scale.
        if (hitZoomArea == 1) {
            eventType = 1;
        } else {
            if (gviewer.getDocType() == 1) {
                eventType = 2;
            } else {
                getViewer().refresh(false, null);
                eventType = 3;
                scaleBeforeZoom = 0;
            }
        }
        gviewer.fireQuickAdjustment(new KJViewerQuickAdjustmentEventArgs(gviewer, eventType));
    }

    @SuppressWarnings("unused")
    private boolean zoomProc(int x, int y) {
        // The first call latches the strip under the pointer and records the base value; later
        // calls adjust against that base until hitZoomArea is reset.
        if (hitZoomArea == 0) {
            hitZoomArea = inZoomArea(x, y);
            if (hitZoomArea != 0) {
                onZoomBegin(x, y);
                return true;
            } else {
                return false;
            }
        } else {
            onZoom(x, y);
            return true;
        }
    }

    protected int inZoomArea(int x, int y) {
        KJViewer gviewer = getViewer();
        Rect rect = gviewer.setting.workArea.area;
        // Edge strips are one eighth of the shorter work-area side and leave that margin at top
        // and bottom; e.g. 480x800 gives 60 px strips from top+60 to bottom-60.
        int w2 = Math.min(rect.width(), rect.height()) / 8;

        // 右侧缩放区域
        if (gviewer.setting.txtGesture.gtrt2tbIsDynaimcZoom) {
            // The right zoom strip is tested first and wins if both settings are on.
            tmpArea.init(rect.right - w2, rect.top + w2, rect.right, rect.bottom - w2);
            if (tmpArea.ptInRect(x, y))
                return 3;
        }

        // 左侧亮度区域
        if (gviewer.setting.txtGesture.gtlt2lbIsAdjustBrightness) {
            tmpArea.init(rect.left, rect.top + w2, rect.left + w2, rect.bottom - w2);
            if (tmpArea.ptInRect(x, y))
                return 1;
        }

        return 0;
    }

    @Override
    public IDocumentRender getSketchesRender() {
        // The tool draws over the page only while a page-turn animation is prepared.
        return proxy != null ? this : null;
    }

    @Override
    public void draw(IDisplay display, IDocument doc, Rect dirtyRect, Rect rect) {
        // Without prepared bitmaps, for example for an action other than -1 or 1, there is nothing
        // to animate.
        if (proxy == null || srcBmp == null || destBmp == null) {
            return;
        }

        KJViewer gViewer = getViewer();
        Rect workArea = gViewer.setting.workArea.area;

        AndroidDisplay dc = (AndroidDisplay) display;
        proxy.draw(dc.canvas, srcBmp, destBmp, workArea.width(), workArea.height());
        int status = proxy.getStatus();
        switch (status) {
            // Status 5 requests another full refresh after the frame is drawn.
            case 5:
                gViewer.setDirtyRect(null);
                gViewer.refresh(true, null);
                break;
            // At status 1 the animation resources are released, and a next-page (-1) or
            // previous-page (1) action that began at the end or start raises the end-of-file or
            // begin-of-file event.
            case 1:
                int action = proxy.getAction();
                recycle();
                hitZoomArea = 0;
                gViewer.setDirtyRect(null);
                gViewer.refresh(true, null);
                if (action == -1) {
                    if (curPos == EOF) {
                        gViewer.fireEndOfFileEvent(null);
                    }
                } else if (action == 1) {
                    if (curPos == BOF) {
                        gViewer.fireBeginOfFileEvent(null);
                    }
                }
                break;
        }
    }

    @Override
    public void onActive() {
        setEmpty();
    }

    @Override
    public void onCreate(IDocument doc) {
        this.doc = doc;
    }

    @Override
    public void onDeactive() {
        setEmpty();
    }

    /**
     * Shared by activation and deactivation, so the tool never carries a half-finished gesture or
     * bitmaps across a switch.
     */
    private void setEmpty() {
        proxy = null;
        zoomMode = false;// 是否已进入缩放模式
        lastX = lastY = pressX = pressY = -1;
        hitZoomArea = 0;
        scaleBeforeZoom = 0;
        recycle();
    }

    /**
     * Takes the current screen as srcBmp, turns the page, then takes the new screen as destBmp;
     * curPos is read before the turn so it reflects the original page.
     */
    private void init(int action) {
        if (doc == null || !doc.isOpen()) {
            return;
        }

        // Frees bitmaps from any earlier gesture before new screenshots replace them.
        recycle();
        AndroidKJViewer gloviewer = (AndroidKJViewer) getViewer();
        View aview = gloviewer.getActiveView();
        if (gloviewer.doc.isEof()) {
            curPos = EOF;
        } else if (gloviewer.doc.isBof()) {
            curPos = BOF;
        } else {
            curPos = NORMAL;
        }

        switch (action) {
            case -1:// 下一页
                srcBmp = gloviewer.createScreenShots(aview);
                doc.nextPage();
                destBmp = gloviewer.createScreenShots(aview);
                break;
            case 1:// 上一页
                srcBmp = gloviewer.createScreenShots(aview);
                doc.prevPage();
                destBmp = gloviewer.createScreenShots(aview);
                break;
        }
    }

    /**
     * proxy is usually defProxy, so its recycle() runs here, and onPointDown() re-initialises it
     * for the next gesture.
     */
    private void recycle() {
        AndroidBmpAnimator.freeScreenShots(srcBmp);
        AndroidBmpAnimator.freeScreenShots(destBmp);
        destBmp = srcBmp = null;
        if (proxy != null) {
            proxy.recycle();
            proxy = null;
        }
    }

    final ViewerSetting getSetting() {
        // Both accessors return null while no document has been supplied through onCreate().
        return doc == null ? null : getViewer().setting;
    }

    final KJViewer getViewer() {
        return doc == null ? null : doc.getViewer();
    }

    @Override
    public CharSequence getName() {
        return Name;
    }

    /**
     * 启动长按事件定时器.
     */
    protected void startLongPressTimer() {
        // Any pending timer is cancelled first, so at most one long-press task exists.
        stopLongPressTimer();

        ViewerSetting lsetting = getViewer().setting;
        // Long presses are timed only when the long-click mode is 131.
        if (lsetting.txtGesture.gtlongClkMode != 131) {
            return;
        }

        longPressTask = getViewer().createTimerTask(ToolConstant.LONG_PRESS_TIMEOUT, 1,
                new IKJViewerTimerTaskCallback() {
                    @Override
                    public void onTimer(TimerTask timer) {
                        stopLongPressTimer();
                        if (defProxy != null) {
                            // The long press fires only if the gesture is still at status 2 at
                            // timeout; the page-turn state is then dropped and the coordinates
                            // rounded, so 10.6 becomes 11.
                            if (defProxy.getStatus() == 2) {
                                proxy = null;
                                recycle();
                                defProxy.resetStatus();
                                onLongClick((int) (lastX + 0.5f), (int) (lastY + 0.5f));
                            }
                        }
                    }
                });
    }

    /**
     * 停止长按事件定时器.
     */
    protected void stopLongPressTimer() {
        // Callable when no task is pending; the reference is always cleared.
        if (longPressTask != null) {
            longPressTask.cancel();
        }
        longPressTask = null;
    }
}
