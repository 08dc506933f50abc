/*
 * Shows HTML documents for the reader in a FrameLayout: a WebView subclass fills the frame and a
 * fading progress strip sits at its bottom edge. The viewer binds to it through onActived, which
 * attaches a theme listener and applies settings; loadHtml then stores a bookmark and starts
 * loading. A picture listener and a Handler together restore the bookmark's reading position after
 * the page has drawn. Positions are exchanged with the viewer on a fixed scale where 100,000,000
 * stands for the full scaled content height. Taps, volume keys and the menu key go to the viewer
 * first, and link clicks are rerouted into viewer.openFile unless they are ordinary network URLs.
 */
package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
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
import android.view.ViewGroup;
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

/**
 * Android HTML文本文件视图(负责远程网页和本地网页的展示)<br/>
 */
public class AndroidKJFileHtmlView extends FrameLayout implements IHtmlDocumentRender, IKJViewerHost {

    /**
     * Link prefix for pages served locally; shouldOverrideUrlLoading strips it and hands the rest
     * to the viewer instead of loading it in the WebView.
     */
    private static final String LOCAL_HTML_SERVICE_URI = "http://localhost:200";
    /**
     * Prefix removed from file links before the remaining path is resolved against the open
     * document's real path.
     */
    private static final String LOCAL_HTML_PROVIDER_URI = "file:/";

    private class HtmlViewEventListener extends AndroidKJViewerEventListener {
        public HtmlViewEventListener(AndroidKJViewer viewer) {
            super(viewer);
        }

        /**
         * Reapplies font size, text colour and page padding to the live page whenever the viewer's
         * theme changes; resetKJViewerEnv also calls it directly with a null argument.
         */
        @Override
        public void onChangeTheme(KJViewerEventArgs e) {
            super.onChangeTheme(e);
            if (webView != null) {
                DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
                // The theme size is in physical pixels and WebView expects density-independent
                // units, so it is divided by density and rounded; for example size 48 at density
                // 3.0 gives 16.0 + 0.5, cast to 16.
                float curSize = viewer.setting.txtTheme.font.size / metrics.density;
                webView.getSettings().setDefaultFontSize((int) (curSize + 0.5f));
                // Masking with 0x00FFFFFF drops the alpha byte so %06x always yields six hex
                // digits; for example 0xFF336699 becomes "336699" for the CSS colour.
                String url = "javascript:document.getElementsByTagName('body')[0].style.color = '#" + String.format("%06x", viewer.setting.txtTheme.font.color & 0x00FFFFFF) + "'; ";
                webView.loadUrl(url);
                setPadding(viewer.setting.workArea.pageHGap0, viewer.setting.workArea.pageVGap0, viewer.setting.workArea.pageHGap1, viewer.setting.workArea.pageVGap1);
            }
        }
    }

    /**
     * Bottom strip showing load progress as a bar plus a percentage text; it starts hidden and is
     * shown and hidden by the page-load callbacks.
     */
    private static class HtmlViewProgressBar extends FrameLayout {
        ProgressBar progBar = null;
        TextView txtView = null;

        public HtmlViewProgressBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(com.torsaza.framework.hd.R.layout.ctrl_htmlview_progressbar, this, true);

            progBar = (ProgressBar) findViewById(com.torsaza.framework.hd.R.id.progress_horizontal);
            txtView = (TextView) findViewById(com.torsaza.framework.hd.R.id.progress_text);
            setVisibility(GONE);
        }

        public void show() {
            fade(VISIBLE, 0.0f, 1.0f);
        }

        public void hide() {
            fade(GONE, 1.0f, 0.0f);
        }

        public void setProgress(int progress) {
            progBar.setProgress(progress);
            txtView.setText(Integer.toString(progress) + "%");
        }

        public int getProgress() {
            return progBar.getProgress();
        }

        /**
         * The alpha animation runs for 500 ms while visibility switches at once, so a hide takes
         * effect immediately and only the fade is visible.
         */
        private void fade(int visibility, float startAlpha, float endAlpha) {
            AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
            anim.setDuration(500);
            startAnimation(anim);
            setVisibility(visibility);
            progBar.setVisibility(visibility);
            txtView.setVisibility(visibility);
        }
    }

    private class HtmlViewChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
        }
    }

    private class HtmlViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Any pending page runnable is dropped before a new navigation decision is made.
            handler.removeCallbacks(pageRunnable);
            // Returning true for a null URL keeps the WebView from navigating anywhere.
            if (url == null) {
                return true;
            }
            String fname = Uri.decode(url); // 内部链接的url可能是经过编码的
            // Plain network links are loaded in the WebView with the original, still-encoded URL;
            // only local-service and file links fall through to the viewer.
            if (URLUtil.isNetworkUrl(fname) && !fname.startsWith(LOCAL_HTML_SERVICE_URI)) {
                webView.loadUrl(url);
                return true;
            }

            boolean handle = true;
            if (fname.startsWith(LOCAL_HTML_PROVIDER_URI)) {
                fname = fname.substring(LOCAL_HTML_PROVIDER_URI.length());
            } else if (fname.startsWith(LOCAL_HTML_SERVICE_URI)) {
                fname = fname.substring(LOCAL_HTML_SERVICE_URI.length() + 1);
                int pos = fname.indexOf('/', 1);
                if (pos != -1) {
                    fname = fname.substring(pos);
                }
            }

            // The stripped name is resolved against the document's real path and opened by the
            // viewer; its result decides whether the WebView's own load is cancelled. With no
            // viewer or document the method returns true and nothing loads.
            if (viewer != null && viewer.doc != null) {
                fname = KJFileUrl.makePath("" + viewer.doc.getRealPath(), fname);
                handle = viewer.openFile(fname);
            }
            return handle;
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            // Finishing the load completes and hides the progress strip and tells the viewer its
            // info area may have changed.
            super.onPageFinished(webView, url);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
                viewer.fireChangeInfoEvent(null);
            }
            // For EPUB content, script is injected to stretch each image to the page width and to
            // reapply the theme's text colour, since the book's own styles may override them.
            if (isEpubFormat()) {
                String ppp = "javascript:var imgs=document.getElementsByTagName('IMG');for(i=0;i<imgs.length;i++){imgs[i].style.width='100%';}" +
                        "document.getElementsByTagName('body')[0].style.color = '#" + String.format("%06x", viewer.setting.txtTheme.font.color & 0x00FFFFFF) + "'; ";
                webView.loadUrl(ppp);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (progressBar != null) {
                progressBar.setProgress(100);
                progressBar.hide();
            }
            // Clearing the bookmark on error stops the delayed handler from later scrolling a
            // failed page.
            bookmark = null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (progressBar != null) {
                progressBar.setProgress(0);
                progressBar.show();
            }
        }
    }

    private class HtmlView extends WebView {
        /**
         * True only when the active tool is the HTML default tool and reports long-press status;
         * any other tool, or none, yields false.
         */
        private boolean isLongPressMode() {
            IKJViewerTool tool = viewer.getActiveTool();
            if (tool != null && tool instanceof KJViewerHtmlDefaultTool) {
                KJViewerHtmlDefaultTool curTool = (KJViewerHtmlDefaultTool) tool;
                return curTool.isLongPressStatus();
            }
            return false;
        }

        public HtmlView(Context context) {
            this(context, null);
        }

        public HtmlView(Context context, AttributeSet attrs) {
            this(context, attrs, android.R.attr.webViewStyle);
        }

        public HtmlView(Context context, AttributeSet attrs, int defStyle) {
            this(context, attrs, defStyle, null);
        }


        /**
         * All public constructors end here; the javaScriptInterfaces argument is not used by this
         * constructor.
         */
        protected HtmlView(Context context, AttributeSet attrs, int defStyle, Map<String, Object> javaScriptInterfaces) {
            super(context, attrs, defStyle);
            initUI(context);
        }

        private final void initUI(Context context) {
            setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

            setWebViewClient(new HtmlViewClient());
            setWebChromeClient(new HtmlViewChromeClient());
            // Each redraw of the page schedules message 0 one second later, so bookmark
            // restoration is retried until the content has a height.
            setPictureListener(new PictureListener() {
                @Override
                public void onNewPicture(WebView view, Picture picture) {
                    if (null != handler) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                }
            });

            WebSettings settings = this.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setAllowFileAccess(true);
            if (Build.VERSION.SDK_INT >= 16) {
                // On API 16 and above, file URLs are kept from reading other files or other
                // origins while file access itself stays enabled.
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            settings.setDefaultTextEncodingName("GBK");
            settings.setSavePassword(false);
            settings.setSaveFormData(false);

            // Zoom controls follow the viewer's multi-point zoom gesture setting; viewer is
            // usually still null here, so zoom starts disabled until resetKJViewerEnv applies the
            // real setting.
            boolean b = (viewer != null && viewer.setting.txtGesture.gtMultiPtsZoom);
            settings.setSupportZoom(b);
            settings.setBuiltInZoomControls(b);
            // The cast requires the context to be an Activity; a non-Activity context throws
            // ClassCastException.
            setNetworkAvailable(AndroidHardware.networkIsAvailable((Activity) context));
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Volume keys go to the viewer first and only reach the WebView if the viewer does not
            // consume them.
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                if (viewer.onKeyDown(keyCode)) {
                    return true;
                }
            } else if (KeyEvent.KEYCODE_MENU == keyCode) {
                // Records that the menu key went down in this view, so a release without a
                // matching press does not open the menu.
                keyMenuPressed = true;
            }
            return super.onKeyDown(keyCode, event);
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_VOLUME_DOWN == keyCode || KeyEvent.KEYCODE_VOLUME_UP == keyCode) {
                if (viewer.onKeyUp(keyCode)) {
                    return true;
                }
            } else if (KeyEvent.KEYCODE_MENU == keyCode) {
                // The options menu opens only for a press and release both seen here; the release
                // is consumed either way and the flag is reset.
                if (keyMenuPressed) {
                    if (viewer.isOpen()) {
                        viewer.doc.setContextInfo(null);
                    }
                    viewer.showOptionsMenu(13);
                }
                keyMenuPressed = false;
                return true;
            }
            return super.onKeyUp(keyCode, event);
        }

        /**
         * Converts content height to screen pixels by the zoom scale, e.g. 1000 × 1.5 = 1500, and
         * caches each positive result in mOldContentHeight for getCurPos to fall back on.
         */
        public float getRealContentHeight() {
            float ret = getContentHeight() * getScale();
            if (ret > 0) {
                mOldContentHeight = ret;
            }
            return ret;
        }

        /**
         * End of file when the bottom edge reaches the scroll range; for example scrollY 2200 plus
         * height 800 against range 3000 counts as the end.
         */
        public boolean isEof() {
            int range = computeVerticalScrollRange();
            return (getScrollY() + getHeight() >= range);
        }

        public boolean isBof() {
            return (getScrollY() == 0);
        }

        /**
         * Sends a left-shift key-down to the WebView; any Exception or Error from the dispatch is
         * swallowed.
         */
        public void selectAndCopyText() {
            try {
                KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
                dispatchKeyEvent(shiftPressEvent);
            } catch (Exception e) {
            } catch (Error e) {
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // On API 11 and above every layout change sets the background to black at alpha 0x01,
            // replacing the fully transparent colour set by the outer initUI.
            if (changed) {
                if (Build.VERSION.SDK_INT >= 11) {
                    setBackgroundColor(Color.argb(0x01, 0, 0, 0));
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            switch (ev.getAction()) {
                // Down and move events are reported to the viewer and then still fall through to
                // the WebView's own handling below.
                case MotionEvent.ACTION_DOWN:
                    viewer.onPointDown(0, (int) ev.getX(), (int) ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    viewer.onPointMove(0, (int) ev.getX(), (int) ev.getY());
                    break;
                case MotionEvent.ACTION_UP:
                    // In long-press mode the release goes only to the viewer and the WebView never
                    // sees it.
                    if( isLongPressMode() ){
                        viewer.onPointUp(0, (int) ev.getX(), (int) ev.getY());
                    }else{
                        // Otherwise the WebView handles the release first, so the hit test below
                        // reflects what was tapped.
                        super.onTouchEvent(ev);
                        WebView.HitTestResult res = webView.getHitTestResult();
                        int type = (res != null) ? res.getType() : 0; // 点击图片或空白处时交给阅读器处理
                        // Taps on images or on nothing identifiable go to the viewer; taps on
                        // links or other content instead deactivate the viewer's active tool.
                        if (type == WebView.HitTestResult.IMAGE_TYPE ||
                                type == WebView.HitTestResult.UNKNOWN_TYPE) {
                            viewer.onPointUp(0, (int) ev.getX(), (int) ev.getY());
                        } else {
                            if (viewer.getActiveTool() != null) {
                                viewer.getActiveTool().onDeactive();
                            }
                        }
                    }
                    // Every release refreshes the viewer's info area and is consumed.
                    viewer.updateInfoArea(false, true);
                    return true;
            }
            return super.onTouchEvent(ev);
        }
    }

    public WebView getWebview() {
        return webView;
    }

    /**
     * The page view created in initUI; onDetachedFromWindow destroys it.
     */
    protected HtmlView webView;
    protected HtmlViewProgressBar progressBar;
    protected AndroidKJViewer viewer = null;
    protected IKJViewerEventListener viewerEventListener = null;
    /**
     * Non-null only while a page-flip bitmap animation runs; draw and stopFlipAnimation clear it
     * when it ends.
     */
    protected AndroidBmpAnimator animator = null;
    /**
     * Set on a menu key-down and checked and cleared on key-up.
     */
    private boolean keyMenuPressed = false;

    public AndroidKJFileHtmlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public AndroidKJFileHtmlView(Context context) {
        this(context, null);
    }

    private final void initUI(Context context) {
        webView = new HtmlView(context);
        // The WebView is added first so the later progress strip stacks above it.
        addView(webView, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        progressBar = new HtmlViewProgressBar(getContext(), null);
        addView(progressBar, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // addView converts the plain params to FrameLayout.LayoutParams, which is why this cast
        // works and gravity can pin the strip to the bottom.
        FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
        pp.gravity = Gravity.BOTTOM;
        // 注册Html文档渲染器,支持本地html文件解析
        DocumentRenderFactory.registerRender(2, this);
        // A transparent WebView background lets the frame's own background and padding show around
        // and behind the page.
        webView.setBackgroundColor(0x00000000);
    }

    @Override
    public void resetKJViewerEnv() {
        if (viewer != null) {
            HtmlSetting htmlSetting = viewer.setting.htmlSetting;
            WebSettings settings = webView.getSettings();
            settings.setBlockNetworkImage(htmlSetting.blockNetworkImage);

            setPadding(viewer.setting.workArea.pageHGap0, viewer.setting.workArea.pageVGap0, viewer.setting.workArea.pageHGap1, viewer.setting.workArea.pageVGap1);
            boolean supportZoom = (viewer != null && viewer.setting.txtGesture.gtMultiPtsZoom);
            // EPUB documents never get zoom, whatever the gesture setting says.
            supportZoom = (viewer != null && viewer.isFormat("EPUB")) ? false : supportZoom;
            settings.setSupportZoom(supportZoom);
            settings.setBuiltInZoomControls(supportZoom);
            // Running the theme listener applies font size and colour under the new settings
            // straight away.
            if( viewerEventListener != null  ){
                viewerEventListener.onChangeTheme(null);
            }
        }
    }
    
    @Override
    public void draw(Canvas canvas) {
        // While a flip animation exists the viewer draws the animated bitmap in place of the live
        // page; once it reports stopped, the animator is dropped and a redraw shows the real
        // content again.
        if (animator == null) {
            super.draw(canvas);
        } else {
            viewer.bmpAnimatorDraw(this, canvas, animator);
            if (animator.isStop()) {
                animator = null;
                invalidate();
            }
        }
    }

    @Override
    public void draw(IDisplay display, IDocument doc, Rect leftPage, Rect rightPage) {
    }

    @Override
    public void loadHtml(String url, Bookmark bookmark) {
        // unload runs first so the current zoom is saved before a new page replaces it.
        unload();
        // The bookmark is restored later by the handler, once the new page has drawn and has a
        // height.
        this.bookmark = bookmark;
        HtmlSetting htmlSetting = (viewer != null) ? viewer.setting.htmlSetting : null;
        // A saved zoom of 0 or less leaves the WebView's default initial scale.
        if (htmlSetting != null && htmlSetting.scale > 0) {
            webView.setInitialScale(htmlSetting.scale);
        }
        webView.loadUrl(url);
    }

    @Override
    public void unload() {
        // The zoom is saved only once the view has been laid out; scale is stored as a percentage,
        // so 1.25 becomes 125.
        if (viewer != null && webView != null && webView.getHeight() > 0) {
            AndroidKJViewer curViewer = viewer;
            HtmlSetting htmlSetting = curViewer.setting.htmlSetting;
            htmlSetting.scale = (int) (webView.getScale() * 100);
        }
        webView.stopLoading();
    }

    @Override
    public long getContentLength() {
        // Fixed length matching the position scale used by getCurPos and setCurPos, where
        // 100,000,000 is the whole document.
        return 100000000;
    }

    @Override
    public BookmarkWithContent getBookmark() {
        try {
            if (webView != null && webView.getScrollY() >= 0) {
                long pos = getCurPos();
                String content = null;
                // Composite files label the bookmark with the open inner file's title; others show
                // a whole percentage, e.g. pos 25,000,000 / 1,000,000 gives "25 %".
                if (viewer.doc.isCompositeFile()) {
                    content = viewer.doc.getCurOpenInnerFile().title;
                } else {
                    content = (int) (pos / 1000000.0) + " %";
                }
                BookmarkWithContent ret = new BookmarkWithContent(pos, content);
                ret.percent = (float) webView.getScrollY() / (float)webView.getRealContentHeight();
                return ret;
            }
        } catch (Error e) {
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Position to restore after the next page load; the handler or a load error sets it back to
     * null.
     */
    private Bookmark bookmark = null;
    /**
     * 页面绘制完成后延时恢复书签中的阅读位置
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Restores only once the page has a content height, then clears the bookmark so later
            // redraws do not scroll back again.
            if (bookmark != null && webView != null && webView.getContentHeight() > 0) {
                setCurPos(bookmark.txtPos);
                bookmark = null;
            }
        };
    };

    @Override
    public void setCurPos(long position) {
        if (webView != null) {
            if (webView.getRealContentHeight() > 0) {
                // Maps the fixed scale back to pixels; for example position 25,000,000 with a
                // scaled height of 3000 scrolls to 750.
                long current = (long) (position / 100000000.0f * (float) webView.getRealContentHeight());
                webView.scrollTo(0, (int)current);
            }
        }
    }

    /**
     * Last positive scaled content height, used when the current height reads as zero.
     */
    float mOldContentHeight = 0;
    private Runnable pageRunnable = null;

    @Override
    public long getCurPos() {
        long pos = 0;
        if (webView != null) {
            float contentHeight = webView.getRealContentHeight();
            if (contentHeight <= 0) {
                contentHeight = mOldContentHeight;
            }
            // For example scrollY 500 with scaled height 2000 gives floor(0.25 × 100,000,000) =
            // 25,000,000.
            pos = (long) Math.floor((float) webView.getScrollY() / contentHeight * 100000000.0);
        }
        return pos;
    }

    @Override
    public float getPercent() {
        float rate = 0;
        // Returns 0 while the page has no height yet; otherwise the scroll offset as a fraction of
        // scaled height.
        if (webView != null && webView.getRealContentHeight() > 0) {
            rate = (float) webView.getScrollY() / (float)webView.getRealContentHeight();
        }
        return rate;
    }

    @Override
    public boolean setPercent(float rate) {
        if (webView != null && webView.getRealContentHeight() > 0) {
            // Returns false without scrolling when there is no content height yet.
            webView.scrollTo(0, (int) (rate * webView.getRealContentHeight()));
            return true;
        }
        return false;
    }

    @Override
    public boolean aniRefresh(int action, Object arg) {
        boolean flag = false;
        switch (action) {
        case 109:
        case 123:
        case 124:
            // An animation starts only when a document is open, none is already running, and this
            // view is the viewer's active view.
            if (viewer.isOpen() && animator == null && viewer.getActiveView() == this) {
                AnimationFX animation = viewer.getAnimationFX(action);
                if (animation != null && animation.isEnableFX()) {
                    Bitmap screenShots = viewer.createScreenShots(this);
                    animator = viewer.createBmpAnimator(screenShots, animation);
                    // A snapshot of the current screen feeds the animator; if none is created the
                    // view is just invalidated, yet the action still counts as handled.
                    if (animator != null) {
                        animator.start(this);
                    } else {
                        invalidate();
                    }
                    flag = true;
                }
            }
            break;
        }
        return flag;
    }

    @Override
    public void onActived(KJViewer viewer, boolean active) {
        // Activation binds this view to the viewer, registers the theme listener, makes this view
        // the owner and applies the viewer's settings.
        if (active) {
            this.viewer = (AndroidKJViewer) viewer;
            viewerEventListener = new HtmlViewEventListener((AndroidKJViewer) viewer);
            viewer.addListener(viewerEventListener);
            viewer.setOwner(this);
            resetKJViewerEnv();
        } else {
            if (animator != null) {
                animator.stop();
                animator = null;
            }
            if (viewerEventListener != null) {
                viewer.removeListener(viewerEventListener);
                viewerEventListener = null;
            }
            viewer.setOwner(null);

            webView.stopLoading();
            webView.clearView();
            webView.clearHistory();
            webView.setBackgroundDrawable(null);
        }
    }

    @Override
    public boolean onViewerCmd(int action) {
        boolean flag = true;
        switch (action) {
        case 116: // 向下翻页
            // At either end of the page, paging is replaced by the viewer's end-of-file or
            // begin-of-file event.
            if (webView.isEof()) {
                viewer.fireEndOfFileEvent(null);
            } else {
                webView.pageDown(false);
            }
            break;
        case 117: // 向上翻页
            if (webView.isBof()) {
                viewer.fireBeginOfFileEvent(null);
            } else {
                webView.pageUp(false);
            }
            break;
        case 170:
            // Zoom commands go straight to the WebView, without checking the zoom setting.
            webView.zoomIn();
            break;
        case 171:
            webView.zoomOut();
            break;
        default:
            flag = false;
            break;
        }
        return flag;
    }

    @Override
    public void refresh(boolean immediate, Rect invalidate) {
        Looper mainLooper = Looper.getMainLooper();
        Looper curLooper = Looper.myLooper();
        // Invalidation happens only on the main thread; calls from any other thread do nothing.
        if (mainLooper.equals(curLooper)) {
            if (invalidate == null) {
                invalidate();
            } else {
                invalidate(invalidate.left, invalidate.top, invalidate.right, invalidate.bottom);
            }
        }
    }

    @Override
    public void stopFlipAnimation() {
        if (animator != null) {
            animator.stop();
            animator = null;
            // Stopping early triggers an immediate redraw so the live page replaces the last
            // animation frame.
            refresh(true, null);
        }
    }

    @Override
    public String getTitle() {
        String title = null;
        if (webView != null) {
            title = webView.getTitle();
            // Without a page title, composite documents use the file name from their parsed path,
            // and anything still untitled falls back to the app name.
            if (title == null) {
                KJFileUrl url = KJFileUrl.parse((String) viewer.doc.getFullPath());
                if (url.isCompositeFile()) {
                    title = FileInfo.getFileName(url.filePath);
                }
            }
        }

        if (title == null) {
            title = getActivity().getString(R.string.app_name);
        }
        return title;
    }

    /**
     * 获得当前视图依附的Activity
     */
    public final Activity getActivity() {
        // Requires the view's context to be an Activity; getTitle and the WebView setup rely on
        // this cast.
        return (Activity) getContext();
    }

    /**
     * 当前文件是否为EPUB格式文件
     */
    private final boolean isEpubFormat() {
        return (viewer != null && viewer.isFormat("EPUB"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (webView != null) {
            try {
                // WebView.onPause is called through reflection; any Exception or Error from the
                // lookup or the call is ignored so the teardown below still runs.
                Class<?> webViewClass = Class.forName("android.webkit.WebView");
                Method onPauseMethod = webViewClass.getMethod("onPause", (Class[]) null);
                onPauseMethod.invoke(webView, (Object[]) null);
            } catch (Exception e) {
            } catch (Error e) {
            }
            // Loading is stopped and content and history cleared before the WebView is destroyed.
            webView.stopLoading();
            webView.clearView();
            webView.clearHistory();
            webView.destroy();
        }
    }
}
