/*
 * Shows HTML and EPUB pages in a WebView inside a FrameLayout for the shared viewer model, with a
 * fading progress strip along the bottom edge. The viewer is attached through onActived. From then
 * on, touch, key and command events from the WebView are passed to it, and a theme listener
 * applies font size, text color and zoom back to the page. A reading position is the scroll
 * offset's fraction of the zoom-scaled content height, times 1E08, which matches getContentLength.
 * A pending bookmark is applied after load by a handler that the WebView's picture callback
 * triggers. A flip animation temporarily replaces normal drawing with frames drawn by the viewer.
 */
package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.viewer.Bookmark;
import com.torsaza.framework.model.viewer.BookmarkWithContent;
import com.torsaza.framework.model.viewer.DocumentRenderFactory;
import com.torsaza.framework.model.viewer.IDisplay;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IHtmlDocumentRender;
import com.torsaza.framework.model.viewer.IKJViewerEventListener;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.KJViewerEventArgs;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.config.AnimationFX;
import com.torsaza.framework.model.viewer.config.HtmlSetting;
import com.torsaza.framework.model.viewer.tool.IKJViewerTool;
import com.torsaza.framework.model.viewer.tool.KJViewerHtmlDefaultTool;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.model.AndroidKJViewerEventListener;
import com.torsaza.framework.os.android.ui.main.config.AndroidHardware;
import com.torsaza.framework.hd.R;

import java.lang.reflect.Method;
import java.util.Map;

public class AndroidKJFileHtmlView2 extends FrameLayout implements IHtmlDocumentRender, IKJViewerHost {

    /**
     * Link URLs starting with these prefixes have them stripped, so the rest can be resolved
     * against the open document's real path.
     */
    private final static String LOCAL_HTML_PROVIDER_URI = "file:/";
    private final static String LOCAL_HTML_SERVICE_URI = "http://localhost:200";

    /**
     * Created in initUI and sized to fill this layout; most methods below use it without a null
     * check.
     */
    protected HtmlView webView;

    protected HtmlViewProgressBar progressBar;

    /**
     * Null until onActived(viewer, true) attaches a viewer; the WebView's clients and touch and
     * key handlers dereference it without checks.
     */
    protected AndroidKJViewer viewer = null;
    protected IKJViewerEventListener viewerEventListener = null;
    /**
     * Non-null only while a flip animation runs; draw hands rendering to the viewer for that time.
     */
    protected AndroidBmpAnimator animator = null;

    /**
     * Routes the WebView's navigation and load callbacks to the viewer and the progress strip.
     */
    private class HtmlViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            handler.removeCallbacks(pageRunnable);

            if (url == null) return true;
            // The prefix checks use the decoded form, but network pages are loaded with the
            // original encoded url.
            String path = Uri.decode(url);
            // Any remote address other than the local service is loaded in this same WebView, and
            // true reports the navigation as handled.
            if (URLUtil.isNetworkUrl(path) && !path.startsWith(LOCAL_HTML_SERVICE_URI)) { //如果不是本地的直接用浏览器访问
                webView.loadUrl(url);
                return true;
            }

            if (path.startsWith(LOCAL_HTML_PROVIDER_URI)) {
                path = path.substring(LOCAL_HTML_PROVIDER_URI.length());
            } else if (path.startsWith(LOCAL_HTML_SERVICE_URI)) {//如果是本地服务的
                path = path.substring(LOCAL_HTML_SERVICE_URI.length() + 1);
                int idx = path.indexOf('/', 1);
                if (idx != -1) {
                    path = path.substring(idx);
                }
            }
            // The viewer opens the resolved file itself; when openFile fails, false is returned
            // and the WebView loads the link on its own.
            String filePath = KJFileUrl.makePath((String) viewer.doc.getRealPath(), path);
            boolean done = viewer.openFile(filePath);

            return done;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(webView, url);
            // Fills and hides the progress strip; the change-info event is fired only inside this
            // guard.
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
                viewer.fireChangeInfoEvent(null);
            }

            // Widens every image to the page width and sets the body text color from the text
            // theme, via an injected javascript: URL.
            if (isEpubFormat()) { //如果是epub，需要在结束的地方调整一下
                String command = "javascript:var imgs=document.getElementsByTagName('IMG');" +
                        "for(i=0;i<imgs.length;i++){imgs[i].style.width='100%';}";

                // Masks off the alpha byte and formats the RGB as six hex digits, so a theme color
                // of 0xFF336699 yields "#336699".
                command += "document.getElementsByTagName('body')[0].style.color = '#"
                        + String.format("%06x", viewer.setting.txtTheme.font.color & 0xFFFFFF) + "'; ";
                webView.loadUrl(command);
            }
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
            }
            // Dropping the pending bookmark keeps the handler from scrolling the error page to the
            // saved position.
            bookmark = null;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {

            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.show();
            }
        }
    }


    /**
     * Mirrors the load progress into the strip's bar and its percentage label.
     */
    private class HtmlViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null)
                progressBar.setProgress(newProgress);
        }
    }

    /**
     * Reapplies theme font size and text color to the WebView whenever the viewer changes theme.
     */
    private class HtmlViewEventListener extends AndroidKJViewerEventListener {

        public HtmlViewEventListener(AndroidKJViewer viewer) {
            super(viewer);
        }

        @Override
        public void onChangeTheme(KJViewerEventArgs e) {
            super.onChangeTheme(e);
            // 修改网页字体大小
            if (webView == null)
                return;
            Resources res = getContext().getResources();
            DisplayMetrics dm = res.getDisplayMetrics();
            // The theme font size is divided by display density and rounded to the nearest int:
            // size 32 at density 2.0 gives 16.
            float txtSize = viewer.setting.txtTheme.font.size / dm.density;

            WebSettings webSetting = webView.getSettings();
            webSetting.setDefaultFontSize((int) (txtSize + 0.5f));
            // Uses the same six-digit hex color formatting as the EPUB adjustment in
            // onPageFinished.
            String command = "javascript:document.getElementsByTagName('body')[0].style.color = '#"
                    + String.format("%06x", viewer.setting.txtTheme.font.color & 0xFFFFFF) + "'; ";
            webView.loadUrl(command);
        }
    }

    /**
     * WebView subclass that sends touch, volume and menu keys to the viewer and reports
     * scroll-based position and bounds.
     */
    private class HtmlView extends WebView {

        protected HtmlView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> options) {
            super(context, attrs, defStyle);
            initUI(context);
        }

        public HtmlView(Context context, AttributeSet attrs, int defStyle) {
            this(context, attrs, defStyle, null);
        }

        public HtmlView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.webViewStyle);
        }

        public HtmlView(Context context) {
            this(context, null);
        }

        private void initUI(Context context) {

            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            setWebViewClient(new HtmlViewClient());
            setWebChromeClient(new HtmlViewChromeClient());
            // Each repaint posts a message to the outer handler one second later, so a pending
            // bookmark is applied about a second after content is drawn.
            setPictureListener(new PictureListener() {

                @Override
                public void onNewPicture(WebView view, Picture picture) {
                    if (handler != null) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });

            WebSettings setting = getSettings();
            setting.setJavaScriptEnabled(true);
            setting.setLoadsImagesAutomatically(true);
            setting.setAllowFileAccess(true);
            // Pages that declare no charset are decoded as GBK.
            setting.setDefaultTextEncodingName("GBK");
            setting.setSavePassword(false);
            setting.setSaveFormData(false);
            // This view is only built from the outer initUI, before onActived, so viewer is null
            // here and zoom starts off until resetKJViewerEnv reapplies it.
            boolean viewMultiPointTouch = viewer != null && viewer.setting.txtGesture.gtMultiPtsZoom;
            setting.setSupportZoom(viewMultiPointTouch);
            setting.setBuiltInZoomControls(viewMultiPointTouch);

            // The context is cast to Activity, so this view must be created from an Activity
            // context.
            boolean isConnected = AndroidHardware.networkIsAvailable((Activity) context);
            setNetworkAvailable(isConnected);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Menu presses are recorded so that onKeyUp shows the menu only for a press that began
            // in this view.
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    keyMenuPressed = true;
                    break;

                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    // Volume keys go to the viewer first and fall back to the WebView when the
                    // viewer does not consume them.
                    if (viewer.onKeyDown(keyCode)) {
                        return true;
                    }
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_MENU:
                    if (keyMenuPressed) {
                        if (viewer.isOpen()) {
                            viewer.doc.setContextInfo(null);
                        }
                        // The menu key-up is always consumed, even when no matching key-down was
                        // seen.
                        viewer.showOptionsMenu(13);
                    }
                    keyMenuPressed = false;
                    return true;

                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    if (viewer.onKeyUp(keyCode)) {
                        return true;
                    }
            }
            return super.onKeyUp(keyCode, event);
        }

        /**
         * True only when the active tool is the HTML default tool and it is in its long-press
         * state.
         */
        private boolean isLongPressMode() {
            IKJViewerTool activeTool = viewer.getActiveTool();
            if (activeTool != null
                    && activeTool instanceof KJViewerHtmlDefaultTool) {
                return ((KJViewerHtmlDefaultTool) activeTool).isLongPressStatus();
            }
            return false;
        }

        /**
         * Content height multiplied by the zoom scale; every position and percent conversion below
         * divides by it.
         */
        public float getRealContentHeight() {
            return getContentHeight() * getScale();
        }

        /**
         * Reports end of file once the bottom of the visible area reaches the vertical scroll
         * range.
         */
        public boolean isEof() {
            int contentHeight = computeVerticalScrollRange();
            int curposition = getScrollY() + getHeight();
            return curposition >= contentHeight;
        }

        public boolean isBof() {
            return getScrollY() == 0;
        }

        /**
         * Sends a left-shift key-down to the WebView; any exception or error it throws is ignored.
         */
        public void selectAndCopyText() { //模拟键盘按键，用于选择复制网页内容
            try {
                dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0));
            } catch (Exception e) {

            } catch (Error e) {

            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            final int action = event.getAction();

            // Down and move go only to the viewer and are consumed, so the WebView never receives
            // them. Other actions, including cancel and the multi-pointer actions, fall through to
            // the WebView.
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    viewer.onPointDown(0, (int) event.getX(), (int) event.getY());
                    break;

                case MotionEvent.ACTION_MOVE:
                    viewer.onPointMove(0, (int) event.getX(), (int) event.getY());
                    break;
                case MotionEvent.ACTION_UP: {
                    // In long-press mode the release goes only to the viewer.
                    if (isLongPressMode()) {
                        viewer.onPointUp(0, (int) event.getX(), (int) event.getY());
                    } else {
                        // Otherwise the WebView handles the release first, so the hit test
                        // reflects what was tapped.
                        super.onTouchEvent(event);

                        HitTestResult hTR = webView.getHitTestResult();
                        // A tap on an element that is neither an image nor of unknown type
                        // deactivates the active tool instead of sending point-up to the viewer.
                        if (hTR != null && hTR.getType() != HitTestResult.IMAGE_TYPE
                                && hTR.getType() != HitTestResult.UNKNOWN_TYPE) {
                            // 点击按钮或连接时
                            viewer.getActiveTool().onDeactive();
						} else {
                            viewer.onPointUp(0, (int) event.getX(), (int) event.getY());
                        }
                    }
                    // The info area is refreshed after every release, whichever branch ran.
                    viewer.updateInfoArea(false, true);
                }
                return true;
            }
            return super.onTouchEvent(event);
        }
    }

    /**
     * Bottom progress strip inflated from a layout resource, holding a bar and a percentage label;
     * it starts gone.
     */
    private static class HtmlViewProgressBar extends FrameLayout {

        ProgressBar progBar;
        TextView txtView;

        public HtmlViewProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(com.torsaza.framework.hd.R.layout.ctrl_htmlview_progressbar, this, true);
            progBar = (ProgressBar) findViewById(com.torsaza.framework.hd.R.id.progress_horizontal);
            txtView = (TextView) findViewById(com.torsaza.framework.hd.R.id.progress_text);
            setVisibility(GONE);
        }

        public void show() {
            fade(View.VISIBLE, 0.0f, 1.0f);
        }

        public void hide() {
            fade(View.GONE, 1.0f, 0.0f);
        }

        public void setProgress(final int progress) {
            progBar.setProgress(progress);
            // The label shows the value with a percent sign, for example "42%".
            txtView.setText(Integer.toString(progress) + "%");
        }

        public int getProgress() {
            return progBar.getProgress();
        }

        /**
         * The 500 ms alpha animation starts while the visibility of the strip and both children
         * changes at once.
         */
        private void fade(int visibility, float startAlpha, float endAlpha) {
            AlphaAnimation animation = new AlphaAnimation(startAlpha, endAlpha);
            animation.setDuration(500);
            startAnimation(animation);
            setVisibility(visibility);
            progBar.setVisibility(visibility);
            txtView.setVisibility(visibility);
        }
    }

    /**
     * Set by loadHtml and applied by the handler once content exists; it is cleared after use or
     * on a load error.
     */
    private Bookmark bookmark = null;
    // 页面内容绘制出来后，恢复到书签位置
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Waits for a non-zero content height, because positions are fractions of it; earlier
            // messages leave the bookmark pending.
            if (bookmark != null && webView != null
                    && webView.getContentHeight() > 0) {
                long pos = bookmark.txtPos;
                setCurPos(pos);
                bookmark = null;
            }
        }
    };
    private Runnable pageRunnable = null;

    public AndroidKJFileHtmlView2(Context context) {
        this(context, null);
    }

    public AndroidKJFileHtmlView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    private boolean keyMenuPressed = false;

    /**
     * Creates the WebView and the progress strip, registers with DocumentRenderFactory under key
     * 2, and sets a white background. setBackgroundColor runs after the WebView exists, so the
     * color takes effect.
     */
    private final void initUI(Context context) {
        webView = new HtmlView(context);
        addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));//start htmlview

        progressBar = new HtmlViewProgressBar(getContext(), null);
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM));

        DocumentRenderFactory.registerRender(2, this);
        setBackgroundColor(0xFFFFFFFF);

    }

    /**
     * Applies the viewer's network-image and zoom-gesture settings, then fires onChangeTheme to
     * reapply font size and color; does nothing while no viewer is attached.
     */
    @Override
    public void resetKJViewerEnv() {
        do {
            if (viewer == null) {
                break;
            }
            HtmlSetting htmlSetting = viewer.setting.htmlSetting;
            WebSettings setting = webView.getSettings();
            setting.setBlockNetworkImage(htmlSetting.blockNetworkImage);
            boolean viewMultiPointTouch = viewer != null && viewer.setting.txtGesture.gtMultiPtsZoom;
            setting.setSupportZoom(viewMultiPointTouch);
            setting.setBuiltInZoomControls(viewMultiPointTouch);
            if (viewerEventListener != null) {
                viewerEventListener.onChangeTheme(null);
            }
        } while (false);
    }

    @Override
    public void draw(Canvas canvas) {

        if (animator == null) {
            super.draw(canvas);
            return;
        }

        // While animating, the viewer draws each frame; once the animator reports stop it is
        // dropped, and another invalidate makes the next pass draw normally.
        viewer.bmpAnimatorDraw(this, canvas, animator);
        if (animator.isStop()) {
            animator = null;
            invalidate();
        }
    }

    @Override
    public void draw(IDisplay display, IDocument doc, Rect docBound, Rect faceRect) {
    }

    /**
     * The same 1E08 scale used by getCurPos and setCurPos, so positions run from 0 up to this
     * value.
     */
    @Override
    public long getContentLength() {
        return 100000000L;
    }

    @Override
    public void loadHtml(String url, Bookmark bookmark) {
        // unload saves the current zoom before the new page starts loading.
        unload();
        this.bookmark = bookmark;
        // A saved zoom percentage such as 150 becomes the initial scale; zero or less keeps the
        // WebView default.
        if (viewer != null && viewer.setting.htmlSetting.scale > 0) {
            webView.setInitialScale(viewer.setting.htmlSetting.scale);
        }
        webView.loadUrl(url);
    }

    @Override
    public void unload() {
        if (viewer != null && webView != null) {
            if (webView != null && webView.getHeight() > 0) {  //当webview 被释放后，getScale() 会出现错误数据
                // Stores the zoom as an integer percent: scale 1.5 becomes 150.
                viewer.setting.htmlSetting.scale = (int) (webView.getScale() * 100);
            }
        }
        webView.stopLoading();
    }

    @Override
    public BookmarkWithContent getBookmark() {
        try {
            if (webView == null || webView.getScrollY() < 0) {
                return null;
            }
            long pos = getCurPos();
            BookmarkWithContent ret = null;
            // A composite file labels the bookmark with the inner file's title; any other file
            // uses a percentage, so pos 25,000,000 gives "25 %".
            if (viewer.doc.isCompositeFile()) {
                ret = new BookmarkWithContent(pos, viewer.doc.getCurOpenInnerFile().title);
            } else {
                ret = new BookmarkWithContent(pos, (int) (pos / 1000000) + " %");
            }
            ret.percent = webView.getScrollY() / webView.getRealContentHeight();
            return ret;
        } catch (Error e) {
        } catch (Exception e) {
        }
        // Any exception or error while building the bookmark yields null.
        return null;
    }

    @Override //设置页内坐标
    public void setCurPos(long filePos) {
        if (webView != null && webView.getRealContentHeight() > 0) {
            // Inverse of getCurPos: position 25,000,000 with a real height of 2000 scrolls to y =
            // 500.
            long ypos = (long) ((filePos / 1E08F) * webView.getRealContentHeight());
			webView.scrollTo(0, (int) ypos);
		}
    }

    @Override
    public long getCurPos() {
        long ret = 0;
        if (webView != null) {
            // The scroll offset as a fraction of the scaled height, times 1E08: scrollY 500 over
            // height 2000 gives 25,000,000.
            ret = (long) Math.floor(webView.getScrollY() / webView.getRealContentHeight() * 1E08);
		}
        return ret;
    }

    @Override
    public float getPercent() {
        // Returns a fraction from 0 to 1, or 0 while the content height is not yet known.
        if (webView != null && webView.getRealContentHeight() > 0) {
            return webView.getScrollY() / webView.getRealContentHeight();
		}
        return 0.0f;
    }

    @Override
    public boolean setPercent(float percent) {
        // Returns false while the content has no height, in which case nothing scrolls.
        if (webView != null && webView.getRealContentHeight() > 0) {
			webView.scrollTo(0, (int) (percent * webView.getRealContentHeight()));
			return true;
		}
        return false;
    }

    private boolean isEpubFormat() { //测试是否是epub类型的文档
        return viewer != null && viewer.isFormat("EPUB");
    }

    @Override
    public boolean aniRefresh(int aniId, Object value) {
        // Only animation ids 109, 123 and 124 are handled here; any other id returns false.
        if (!(aniId == 109 || aniId == 123 || aniId == 124)) {
            return false;
        }
        if (!viewer.isOpen())
            return false;
        // Also refuses while the viewer is closed, while another animation runs, when this is not
        // the active view, or when the effect is disabled.
        if (animator != null) { //还在进行动画，返回
            return false;
        }
        if (viewer.getActiveView() != this) {
            return false;
        }
        AnimationFX fx = viewer.getAnimationFX(aniId);
        if (fx == null || !fx.isEnableFX()) {
            return false;
        }
        // A screenshot of this view feeds the animator; if no animator is created, the view is
        // just invalidated and true is still returned.
        Bitmap bmp = viewer.createScreenShots(this);
        animator = viewer.createBmpAnimator(bmp, fx);
        if (animator != null) {
            animator.start(this);
        } else {
            invalidate();
        }
        return true;
    }

    @Override
    public void onActived(KJViewer viewer, boolean actived) {
        // The listener is registered before resetKJViewerEnv, so that its onChangeTheme call
        // reaches the new HtmlViewEventListener.
        if (actived) { // actived
            this.viewer = (AndroidKJViewer) viewer;

            this.viewerEventListener = new HtmlViewEventListener(this.viewer);
            viewer.addListener(viewerEventListener);
            viewer.setOwner(this);

            resetKJViewerEnv();
        } else { // deactived
            // Deactivation stops any flip animation, unregisters the listener and clears ownership
            // on the viewer passed in; the viewer field keeps its reference.
            if (animator != null) {
                animator.stop();
                animator = null;
            }
            if (viewerEventListener != null) {
                viewer.removeListener(viewerEventListener);
                viewerEventListener = null;
            }
            viewer.setOwner(null);
        }
    }

    @Override
    public boolean onViewerCmd(int id) {
        // Ids 117 and 116 page up and down, firing begin- or end-of-file events when already at
        // the top or bottom; 170 and 171 zoom in and out; any other id returns false.
        switch (id) {
            case 117:
                if (webView.isBof())
                    viewer.fireBeginOfFileEvent(null);
                else
                    webView.pageUp(false); //向上翻页
                break;
            case 116:
                if (webView.isEof())
                    viewer.fireEndOfFileEvent(null);
                else
                    webView.pageDown(false); //向下翻页
                break;
            case 170:
                webView.zoomIn();
                break;
            case 171:
                webView.zoomOut();
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void refresh(boolean invalidate, Rect updateDocRect) {
        // Calls from other threads are dropped without being posted to the UI thread.
        if (Looper.getMainLooper().equals(Looper.myLooper())) { // 仅当在UI线程刷新屏幕
            if (updateDocRect == null) {
                invalidate();
            } else {
                invalidate(updateDocRect.left, updateDocRect.top, updateDocRect.right, updateDocRect.bottom);
            }
        }
    }

    @Override
    public void stopFlipAnimation() {
        // Has no effect when no animation runs; otherwise it stops it and redraws the whole view.
        if (animator != null) {
            animator.stop();
            animator = null;
            refresh(true, null);
        }
    }

    @Override
    public String getTitle() {
        // The title falls back from the page title, to the file name of a composite document's
        // path, to the application name.
        String ret = null;
        if (webView != null) {
            ret = webView.getTitle();
            if (ret == null) {
                KJFileUrl url = KJFileUrl.parse((String) viewer.doc.getFullPath());
                if (url.isCompositeFile())
                    ret = FileInfo.getFileName(url.filePath);
            }
        }
        if (ret == null)
            ret = getActivity().getString(R.string.app_name);
        return ret;
    }

    public final Activity getActivity() {
        return (Activity) getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // After detaching, the WebView is paused through reflection, with any failure ignored,
        // then stopped, cleared and destroyed.
        super.onDetachedFromWindow();
        do {
            if (webView == null)
                break;
            try {
                Class<?> c = Class.forName("android.webkit.WebView");
                Method m = c.getMethod("onPause", (Class<?>[]) null);
                m.invoke(webView, (Object[]) null);
            } catch (Exception e) {
            } catch (Error e) {
            }
            webView.stopLoading();
            webView.clearView();
            webView.clearHistory();
            webView.destroy();
        } while (false);
    }

    @Override
    public void setBackgroundColor(int color) {
        // Until initUI creates the WebView, background calls here do nothing.
        if (webView != null) {
            webView.setBackgroundDrawable(null);
            // 背景过暗时改用灰色
            if (Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color.blue(color) * 0.114f < 64.0f) {
                // Dark colors become mid grey. Luminance weighs red by 0.299, green by 0.587 and
                // blue by 0.114, so pure blue scores about 29 and is replaced, while white scores
                // 255 and is kept.
                color = 0xFF808080;
            }
            webView.setBackgroundColor(color);
            super.setBackgroundColor(color);
        }
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        if (webView != null) {
            // The WebView's color is cleared and it takes the drawable itself; this layout's own
            // background is left unchanged.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundResource(int resid) {
        if (webView != null) {
            // Same as setBackgroundDrawable, but with a resource id.
            webView.setBackgroundColor(Color.TRANSPARENT);
            webView.setBackgroundResource(resid);
        }
    }
}
