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

import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.core.reader.BookView;
import com.torsaza.framework.hd.core.reader.DirtyRect;
import com.torsaza.framework.hd.core.reader.ProviderRegistry;
import com.torsaza.framework.hd.core.reader.ReaderView;
import com.torsaza.framework.hd.core.reader.RenderArea;
import com.torsaza.framework.hd.core.reader.RenderContext;

import org.geometerplus.zlibrary.ui.android.view.ZLAndroidWidget;

/**
 * Hosts the EPUB reading widget in a frame. Events, keys, layout and invalidation callbacks are
 * no-ops here, so this view never reports an event or key as handled.
 */
public class AndroidEpubView extends FrameLayout implements BookView, ReaderView {
	public Activity activity;
	public RelativeLayout rootLayout;
	public ZLAndroidWidget widget;
	public org.geometerplus.a.c.g_2 controller;

	public AndroidEpubView(Context context) {
		super(context);
		// The context must be an Activity, otherwise this cast throws ClassCastException.
		activity = (Activity) context;
		initView();
	}

	public AndroidEpubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		activity = (Activity) context;
		initView();
	}

	protected void initView() {
		// 创建阅读引擎所需的对象
		new org.geometerplus.zlibrary.a.j.a_2(activity);
		new org.geometerplus.zlibrary.ui.android.a.d_2();
		new org.geometerplus.zlibrary.ui.android.b.b_2(activity);
		// Android rejects this call once the activity's content has been added, so this view has
		// to be built before that happens.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(2130903149, this, true);
		rootLayout = (RelativeLayout) view.findViewById(2131493186);
		widget = (ZLAndroidWidget) view.findViewById(2131493187);
		activity.setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
		// The controller wraps the widget, so the layout must be inflated and the widget looked up
		// first.
		controller = new org.geometerplus.a.c.g_2(widget);
		ProviderRegistry.register(4, this);
		// postInvalidate queues a redraw on the UI thread instead of drawing at once.
		widget.postInvalidate();

	}

	@Override
	public boolean handleEvent(int eventType, Object data) {
		return false;
	}

	@Override
	public void layoutArea(RenderContext rc, RenderArea area,
			DirtyRect invalidateRect, DirtyRect repaintRect) {

	}

	@Override
	public boolean onKeyAction(int keyCode) {
		return false;
	}

	@Override
	public void onInvalidate(boolean scrollArea, DirtyRect invalidateRect) {

	}

	@Override
	public void applySettings() {

	}

	@Override
	public String getTitle() {
		// Returns null when there is no controller or no book info.
		if (controller != null) {
			org.geometerplus.a.b.j_2 bookInfo = controller.i();
			if (bookInfo != null) {
				return bookInfo.a();
			}
		}
		return null;
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// The background goes to the reading widget, not to this frame.
		widget.setBackgroundDrawable(d);
	}

	@Override
	public void setModel(BookModel _model, boolean bOpen) {
		// Opening attaches this view to the model and redraws. Closing detaches it. A null model
		// is ignored.
		if ((_model != null) && (bOpen)) {
			_model.setView(this);
			widget.postInvalidate();
		} else if (_model != null) {
			_model.setView(null);
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	@Override
	public void cancelAnimation() {

	}
}
