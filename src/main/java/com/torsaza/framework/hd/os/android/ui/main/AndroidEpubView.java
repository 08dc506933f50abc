/*
 * Hosts an FBReader EPUB reading widget inside a frame and exposes it through the framework's
 * document-render and viewer-host interfaces. Construction needs an Activity as its context. It
 * builds the engine objects, removes the window title and inflates a layout into this frame. It
 * then wraps the widget found there in an FBReaderApp and registers the view with
 * DocumentRenderFactory under id 4. The draw, refresh, animation and command callbacks are empty
 * or return false; only the title lookup, background forwarding and viewer activation touch the
 * engine.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.torsaza.framework.model.viewer.DocumentRenderFactory;
import com.torsaza.framework.model.viewer.IDisplay;
import com.torsaza.framework.model.viewer.IDocument;
import com.torsaza.framework.model.viewer.IDocumentRender;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.Rect;

import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.text.view.style.ZLTextStyleCollection;
import org.geometerplus.zlibrary.ui.android.library.ZLAndroidLibrary;
import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

public class AndroidEpubView extends FrameLayout implements IDocumentRender, IKJViewerHost {
	/**
	 * Taken by casting the constructor's context, so a non-Activity context makes construction
	 * fail with ClassCastException.
	 */
	public Activity activity;
	public RelativeLayout rootLayout;
	public ZLAndroidWidget widget;
	public FBReaderApp epubReader;

	public AndroidEpubView(Context context) {
		super(context);
		activity = (Activity) context;
		initView();
	}

	public AndroidEpubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initView();
	}

	/**
	 * Shared by both constructors, so building the view in code or inflating it from XML goes
	 * through the same setup.
	 */
	protected void initView() {
		// 创建阅读引擎所需的对象
		new ZLAndroidLibrary(activity);
		new ZLTextStyleCollection();
		// Android only accepts window feature requests before content is added to the window.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With attachToRoot true the returned view is this frame, so the lookups below search its
		// newly added children.
		View view = inflater.inflate(2130903149, this, true);
		rootLayout = (RelativeLayout) view.findViewById(2131493186);
		widget = (ZLAndroidWidget) view.findViewById(2131493187);
		activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// The reader wraps the widget, so the layout must be inflated and the widget looked up
		// first.
		epubReader = new FBReaderApp(widget);
		DocumentRenderFactory.registerRender(4, this);
		widget.postInvalidate();

	}

	@Override
	public boolean aniRefresh(int eventType, Object data) {
		return false;
	}

	@Override
	public void draw(IDisplay rc, IDocument area,
			Rect invalidateRect, Rect repaintRect) {

	}

	@Override
	public boolean onViewerCmd(int keyCode) {
		return false;
	}

	@Override
	public void refresh(boolean scrollArea, Rect invalidateRect) {

	}

	@Override
	public void resetKJViewerEnv() {

	}

	@Override
	public String getTitle() {
		// Returns null when there is no reader or no book info.
		if (epubReader != null) {
			org.geometerplus.fbreader.book.Book bookInfo = epubReader.getCurrentBook();
			if (bookInfo != null) {
				return bookInfo.getTitle();
			}
		}
		return null;
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		widget.setBackgroundDrawable(d);
	}

	@Override
	public void onActived(KJViewer _model, boolean bOpen) {
		if ((_model != null) && (bOpen)) {
			_model.setOwner(this);
			widget.postInvalidate();
		} else if (_model != null) {
			_model.setOwner(null);
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void stopFlipAnimation() {

	}
}
