/*
 * Shows an HTML book page through a compat web view with a bottom progress overlay, implementing
 * the framework's reader-view interfaces. A book model attached through setModel gets a listener
 * and has this set as its view; detaching unhooks them. Position uses a fixed scale whose maximum
 * is 100,000,000, from scroll offset over scroll range, for bookmarks and jumps. Page-turn events
 * may start a model-drawn animation that replaces normal drawing until finished. Unlike the first
 * HTML view, this one keeps page content when detached, applies no margins, allows zoom for EPUB,
 * and routes background changes to the web view, replacing very dark colours with gray.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.torsaza.framework.hd.core.file.BookFileItem;
import com.torsaza.framework.hd.core.file.FileInfo;
import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.core.reader.Bookmark;
import com.torsaza.framework.hd.core.reader.DirtyRect;
import com.torsaza.framework.hd.core.reader.HtmlBookView;
import com.torsaza.framework.hd.core.reader.ModelListener;
import com.torsaza.framework.hd.core.reader.ProviderRegistry;
import com.torsaza.framework.hd.core.reader.ReaderView;
import com.torsaza.framework.hd.core.reader.RenderArea;
import com.torsaza.framework.hd.core.reader.RenderContext;
import com.torsaza.framework.hd.core.reader.SearchMatch;
import com.torsaza.framework.hd.core.reader.config.AnimationSpec;
import com.torsaza.framework.hd.core.reader.config.ReaderSettings;
import com.torsaza.framework.hd.os.android.model.AndroidBookModel;

public class AndroidKJFileHtmlView2 extends FrameLayout implements
		HtmlBookView, ReaderView {
	protected HtmlWebViewCompat webView;

	protected AndroidBookModel model = null;
	protected ModelListener listener = null;
	/**
	 * Set only while a page-turn animation is running. draw and handleEvent both check it.
	 */
	protected PageAnimation pageAnimation = null;

	boolean loaded = false;
	SearchMatch urlCallback = null;
	Handler handler = new HtmlView2Handler(this);
	Runnable pendingTask = null;

	public final Activity getActivity() {
		return (Activity) getContext();
	}

	/**
	 * True only with an attached model whose file type is "EPUB".
	 */
	final boolean isEpub() {
		return model != null
				&& model.isFileType("EPUB");
	}

	@Override
	public void setCurPos(long l) {
		if (webView != null && webView.getScrollRange() > 0) {
			l = (long) (l / 100000000.0f * webView.getScrollRange());
			webView.scrollTo(0, (int) l);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		if (webView != null) {
			try {
				// Lookup and invocation failures are both caught, so the teardown calls below
				// still run.
				WebView.class.getMethod("onPause").invoke(webView);
			} catch (Exception e) {
			} catch (Error e) {
			}

			webView.stopLoading();
			webView.clearView();
			webView.clearHistory();
			webView.destroy();
		}
	}

	@Override
	public void saveScaleAndStop() {
		if (model != null && webView != null && webView.getHeight() > 0) {
			model.options.htmlSettings.zoomScale = (int) (webView.getScale() * 100);
		}
		webView.stopLoading();
	}

	@Override
	public void setModel(BookModel model, boolean b) {
		// The listener must exist before applySettings so that its settings-changed callback fires
		// for the new model.
		if (b) {
			this.model = (AndroidBookModel) model;

			listener = new HtmlView2ModelListener(this,
					(AndroidBookModel) model);
			model.addListener(listener);

			model.setView(this);

			applySettings();
		} else {
			// The animation is stopped first, then the listener and view link are removed from the
			// model passed in. The loaded page stays in the web view.
			if (pageAnimation != null) {
				pageAnimation.stop();
				pageAnimation = null;
			}
			if (listener != null) {
				model.removeListener(listener);
				listener = null;
			}
			model.setView(null);
		}
	}

	@Override
	public void layoutArea(RenderContext rc, RenderArea area,
			DirtyRect invalidateRect, DirtyRect repaintRect) {
	}

	@Override
	public void loadPage(String url, SearchMatch urlCallback) {
		// The outgoing page's zoom is saved first so the new page opens at that same zoom.
		saveScaleAndStop();

		this.urlCallback = urlCallback;

		if (model != null && model.options.htmlSettings.zoomScale > 0) {
			webView.setInitialScale(model.options.htmlSettings.zoomScale);
		}

		webView.loadUrl(url);
	}

	@Override
	public void onInvalidate(boolean bForce, DirtyRect dirtyRect) {
		// Calls from threads other than the main thread are dropped.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if (dirtyRect == null) {
				invalidate();
			} else {
				invalidate(dirtyRect.left, dirtyRect.top, dirtyRect.right,
						dirtyRect.bottom);
			}
		}
	}

	@Override
	public boolean scrollByRatio(float fRatio) {
		boolean success = false;
		if (webView != null && webView.getScrollRange() > 0) {
			webView.scrollTo(0, (int) (webView.getScrollRange() * fRatio));
			success = true;
		}
		return success;
	}

	@Override
	public boolean onKeyAction(int keyCode) {
		boolean bRet = true;
		switch (keyCode) {
		case 116:
			// 已滚动到底部时直接跳转至下一章节
			if (webView.isAtBottom()) {
				model.nextChapter(null);
			} else {
				// 在当前文章内翻页
				webView.pageDown(false);
			}
			break;
		case 117:
			// 已滚动到顶部时直接跳转至上一章节
			if (webView.isAtTop()) {
				model.previousChapter(null);
			} else {
				// 在当前文章内翻页
				webView.pageUp(false);
			}
			break;

		case 170:
			webView.zoomIn();
			break;
		case 171:
			webView.zoomOut();
			break;
		default:
			bRet = false;
		}
		return bRet;
	}

	@Override
	public boolean handleEvent(int eventId, Object data) {
		boolean bRet = false;
		switch (eventId) {

		case 109:
		case 123:
		case 124:
			// 判断是否有动画，如果有则进行动画
			if (model.isAnimationEnabled() && pageAnimation == null
					&& model.getActiveView() == this) {
				AnimationSpec as = model.getAnimationSpec(eventId);
				if (as != null && as.isEnabled()) {
					Bitmap bm = model.captureView((View) this);
					pageAnimation = model.createAnimation(bm, as);
					if (pageAnimation != null) {
						pageAnimation.start(this);
					} else {
						invalidate();
					}
					bRet = true;
				}
			}
			break;
		default:
			bRet = false;
		}
		return bRet;
	}

	@Override
	public Bookmark getPositionInfo() {
		Bookmark bookmark = null;
		try {
			if (this.webView != null && this.webView.getScrollY() >= 0) {
				long curPos = getCurPos();
				if (model.book.hasChapters()) {
					bookmark = new Bookmark(
							curPos,
							model.book
									.getCurrentChapter().title);
				} else {
					bookmark = new Bookmark(curPos,
							((int) (curPos / 1000000)) + " %");
				}

				bookmark.scrollRatio = this.webView.getScrollY()
						/ this.webView.getScrollRange();
			}
		} catch (Error e) {
			// 记录书签时直接将错误吞掉，不让异常抛出
		} catch (Exception ex) {
			;
		}
		return bookmark;
	}

	@Override
	public long getCurPos() {
		long curPos = 0;
		if (webView != null) {
			curPos = (long) Math.floor(webView.getScrollY()
					/ webView.getScrollRange() * 100000000.0);
		}
		return curPos;
	}

	@Override
	public long getMaxPos() {
		return 100000000L;
	}

	protected AndroidKJFileHtmlView2$HtmlViewProgressBar progressBar;

	public AndroidKJFileHtmlView2(Context context) {
		this(context, null);
	}

	public AndroidKJFileHtmlView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * The progress bar is added after the web view so it sits on top at the bottom. The white
	 * background goes through the overridden setBackgroundColor, so the web view gets it too.
	 */
	private final void initViews(Context context) {
		webView = new HtmlWebViewCompat(this, context);
		addView(webView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		progressBar = new AndroidKJFileHtmlView2$HtmlViewProgressBar(
				getContext(), null);
		addView(progressBar,
				new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.FILL_PARENT,
						FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM));
		// Registers this view with ProviderRegistry under id 2.
		ProviderRegistry.register(2, this);
		setBackgroundColor(0xFFFFFFFF);
	}

	@Override
	public void draw(Canvas canvas) {
		if (pageAnimation == null) {
			super.draw(canvas);
		} else {
			model.drawAnimation(this, canvas, pageAnimation);
			if (pageAnimation.isFinished()) {
				pageAnimation = null;
				invalidate();
			}
		}
	}

	/*
	 * 获取滚动的比例
	 */
	@Override
	public float getScrollRatio() {
		return (webView != null && webView.getScrollRange() > 0) ? webView
				.getScrollY()
				/ webView.getScrollRange() : 0;
	}

	@Override
	public void cancelAnimation() {
		if (pageAnimation != null) {
			pageAnimation.stop();
			pageAnimation = null;
			onInvalidate(true, null);
		}
	}

	/*
	 * 将阅读设置应用到WebView
	 */
	@Override
	public void applySettings() {
		if (model != null) {
			ReaderSettings ai = model.options.htmlSettings;
			WebSettings settings = webView.getSettings();
			settings.setBlockNetworkImage(ai.blockNetworkImage);
			boolean bSupportZoom = (model != null && model.options.viewSettings.zoomEnabled);
			settings.setSupportZoom(bSupportZoom);
			settings.setBuiltInZoomControls(bSupportZoom);
			if (listener != null) {
				listener.onSettingsChanged(null);
			}
		}
	}

	@Override
	public String getTitle() {
		String title = null;
		if (webView != null) {
			title = webView.getTitle();
			if (title == null) {
				FileInfo fileInfo = FileInfo.parse((String) model.book
						.getPath());
				if (fileInfo.isValid()) {
					title = BookFileItem.getFileName(fileInfo.path);
				}
			}
		}
		return (title != null) ? title : getActivity().getString(
				2131296908);
	}

	@Override
	public void setBackgroundColor(int color) {
		if (webView != null) {
			webView.setBackgroundDrawable(null);
			if ((Color.red(color) * 0.299f + Color.green(color) * 0.587f + Color
					.blue(color) * 0.114f) < 64.0f) {
				color = 0xFF808080;
			}
			webView.setBackgroundColor(color);
			super.setBackgroundColor(color);
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable drawable) {
		if (webView != null) {
			webView.setBackgroundColor(0x00000000);
			webView.setBackgroundDrawable(drawable);
		}
	}

	@Override
	public void setBackgroundResource(int resid) {
		if (webView != null) {
			webView.setBackgroundColor(0x00000000);
			webView.setBackgroundResource(resid);
		}
	}
}
