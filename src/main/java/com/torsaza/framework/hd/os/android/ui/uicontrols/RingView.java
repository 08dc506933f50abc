/*
 * Draws a circular progress chart on a SurfaceView: a grey disk, a coloured sector whose sweep in
 * degrees is the progress, a white inner disk that turns the sector into a ring, and the
 * percentage text. Redraw requests, including both invalidate overloads and surface changes, are
 * posted to a RingHandler as MSG_DRAW_PROGRESS messages carrying progress. A separate draw thread
 * running RingDrawTask is started when the surface is created and stopped when it is destroyed.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/*
 * 进度环形图
 */
public class RingView extends SurfaceView implements SurfaceHolder.Callback {

	private SurfaceHolder holder;

	private Context context;

	/**
	 * -90 degrees starts the sweep at the top of the circle, because Canvas angles count clockwise
	 * from three o'clock.
	 */
	private final int startAngle = -90;

	/**
	 * Chooses the progress colour: 50 or more draws blue, and below 50 draws red.
	 */
	int value = 100;

	/**
	 * Progress is a sweep angle from 0 to 360, not a percentage.
	 */
	int progress = 0;

	public RingView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public RingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		holder = getHolder();
		holder.addCallback(this);
		drawThread = new Thread(new RingDrawTask(this));
	}

	final void drawProgress(int progress) {
		// lockCanvas returns null when no surface is available; in that case nothing is drawn or
		// posted.
		Canvas canvas = holder.lockCanvas();
		if (canvas != null) {
			Rect bound = new Rect();
			if (canvas.getClipBounds(bound)) {
				Paint paint = new Paint();
				paint.setAntiAlias(true);

				// 设置背景颜色
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFFFAFAFA);
				canvas.drawRect(bound, paint);

				// 灰色底图
				paint.setColor(0xFFD9D9D9);
				RectF oval = new RectF(bound.left, bound.top, bound.right, bound.bottom);
				canvas.drawArc(oval, 0, 360, true, paint);

				// 进度颜色
				int color = 0;
				if (value >= 50) {
					color = 0xFF33B5E5;
				} else if (value < 50) {
					color = 0xFFFF4444;
				} else {
					color = 0xFF33B5E5;
				}

				paint.setColor(color);
				canvas.drawArc(oval, startAngle, progress, true, paint);

				// 中心白色圆盘
				paint.setColor(0xFFFFFFFF);
				// Insets the white disk by 17% of the width on every side, rounded. At 100 px wide
				// the inset is 17 px, which leaves a ring 17 px thick.
				int pd = (int) (bound.width() * 0.17 + 0.5);
				canvas.drawArc(new RectF(bound.left + pd, bound.top + pd, bound.right - pd, bound.bottom - pd), 0, 360, true, paint);

				paint.setColor(color);
				paint.setTextAlign(Paint.Align.CENTER);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				// Size 8 is applied as sp. The percentage is progress*100/360 in integer maths, so
				// 180 gives 50% and 359 gives 99%. The text is centred horizontally, with its
				// baseline a third of the font height below the middle.
				applyTextSizeDip(paint, 8);
				// 只显示百分比
				canvas.drawText(Integer.toString(progress * 100 / 360) + "%", bound.left + (bound.width() / 2), bound.top + (bound.height() / 2) + ((paint.getFontMetrics().bottom - paint.getFontMetrics().top) / 3), paint);
			}
			// The canvas is posted back after every successful lock, whether or not clip bounds
			// were found.
			holder.unlockCanvasAndPost(canvas);
		}
	}

	private void applyTextSize(Paint paint, float sizePx) {
		if (sizePx != paint.getTextSize()) {
			paint.setTextSize(sizePx);
		}
	}

	private void applyTextSizeDip(Paint paint, int sizeDip) {
		// Falls back to system resources when no context was kept.
		Resources r = this.context == null ? Resources.getSystem() : context.getResources();
		applyTextSize(paint, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sizeDip, r.getDisplayMetrics()));
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		// Both invalidate overloads send a message to the handler instead of doing a normal view
		// redraw.
		handler.sendMessage(handler.obtainMessage(MSG_DRAW_PROGRESS, progress));
	}

	@Override
	public void invalidate(Rect dirty) {
		handler.sendMessage(handler.obtainMessage(MSG_DRAW_PROGRESS, progress));
	}

	public void setSucValue(int value) {
		this.value = value;
	}

	private Thread drawThread;
	private static final int MSG_DRAW_PROGRESS = 0x0001;
	boolean running = true;

	Handler handler = new RingHandler(this);

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		handler.sendMessage(handler.obtainMessage(MSG_DRAW_PROGRESS, progress));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The draw thread is started once a surface exists; it is created anew after a destroyed surface.
		if (drawThread == null) {
			running = true;
			drawThread = new Thread(new RingDrawTask(this));
		}
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		running = false;
		// A Thread cannot be started twice, so the reference is dropped here and surfaceCreated
		// builds a new thread.
		drawThread.interrupt();
		drawThread = null;

	}
}
