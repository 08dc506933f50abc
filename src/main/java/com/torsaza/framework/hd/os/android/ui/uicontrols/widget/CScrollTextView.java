/*
 * Single-line TextView that draws a title in white and animates it. setItems picks the next book
 * title, or a fixed default string when the list is null or empty, and measureText computes widths
 * and start offsets. onDraw then slides the text up from below and pans it left by half a pixel
 * per frame. When a pass ends, scrolling stops and RestartScrollRunnable is posted for
 * scrollDuration ms later.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsaza.framework.hd.os.android.model.book.BookInfo;
import com.torsaza.framework.hd.os.android.model.book.BookList2;

/**
 * 滚动显示的文本控件
 */
public class CScrollTextView extends TextView implements View.OnClickListener {
  public static final String TAG = CScrollTextView.class.getSimpleName();

	float   textWidth = 0f;		// 文字宽度
	private float   viewWidth = 0f;		// 视图宽度
	float scrollX = 0f;		// 从左边的滚动偏移量
	private float   textBaseline = 0f;	// 文字基线位置
	float scrollY = 0f;		// 从顶部的滚动偏移量
	private float   textStartX = 0f;	// 文字起始显示位置
	public boolean scrolling = false;	// 滚动开关

	private Paint paint = null;			// 绘图对象

	private String text = "";
	private Handler handler = new Handler();	// 延时重新开始滚动
	public boolean scrollFinished = false;	// 滚动结束标志

	private BookList2 items = null;
	/**
	 * After nextText runs, this points one past the shown title, which onClick relies on.
	 */
	private int itemIndex = 0;

	protected static int scrollDuration = 5000;	// 滚动停留时间

	public CScrollTextView(Context context) {
		super(context);
		init();
	}

	public CScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CScrollTextView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		init();
	}

	private void init() {
		this.setOnClickListener(this);
		this.setLines(1);
	}

	/**
	 * Precondition: the Context must be an Activity, or the cast throws. Its WindowManager gives
	 * the screen width before the view is laid out.
	 */
	final void updateText() {
		this.text = this.nextText();
		this.measureText(((Activity) this.getContext()).getWindowManager());
	}

	/**
	 * 构造下一页内容
	 */
	private String nextText() {
		String str = "欢迎使用开卷有益HD!";
		if ((this.items != null) && (items.size() > 0)) {
			// The index is wrapped before use, so a list that shrank still yields a valid index:
			// with size 3 and itemIndex 3, item 0 is shown.
			this.itemIndex = this.itemIndex % this.items.size();
			str = ((BookInfo) items.get(itemIndex)).title;
			this.itemIndex++;
		}
		return str;
	}

	/**
	 * Offsets are not reset here, only in measureText. With an unchanged size, calling this alone
	 * after a finished pass stops again on the next frame.
	 */
	public void restartScroll() {
		this.scrolling = true;
		this.scrollFinished = false;
		this.invalidate();
	}

	public void measureText(WindowManager wm) {
		this.paint = this.getPaint();
		if (this.text == null) {
			this.text = "";
		}
		this.textWidth = this.paint.measureText(this.text);
		viewWidth = this.getWidth();
		if (this.viewWidth == 0f) { // 如果没有指定宽度
			if (wm != null) {
				viewWidth = wm.getDefaultDisplay().getWidth();
			}
		}

		// 得到初始的基线,文字显示的起始X点
		this.scrollX = this.textWidth;
		this.textStartX = this.textWidth;
		this.textBaseline = this.getTextSize() + this.getPaddingTop() + this.paint.descent();
		this.scrollY = 0f;

		// 初始居中处理
		float paddingleft = this.getPaddingLeft();
		// Centring: drawX = textStartX - scrollX + paddingLeft, with scrollX = textWidth.
		// viewWidth 400, textWidth 100 and padding 10 give textStartX 240 and drawX 150 = (400 -
		// 100) / 2. Wider text keeps textStartX = textWidth and starts at the left padding.
		if (this.textWidth < (viewWidth - paddingleft)) {
			// 计算时必须把左文本偏移也考虑上
			textStartX = ((viewWidth - this.textStartX) / 2f) - paddingleft + this.textWidth;
		}
	}

	@Override
	public void onClick(View v) {
		if (this.itemClickListener != null) {
			// itemIndex - 1 is the title on screen; it is -1 if no items were ever set.
			this.itemClickListener.onItemClick(this, this.itemIndex - 1);
		}
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Override Method
	// ////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.paint != null) {
			float vh = this.getHeight();
			float paddingleft = this.getPaddingLeft();
			this.paint.setFlags(0);
			this.paint.setAntiAlias(true);
			this.paint.setColor(0xFFFFFFFF);
			// y adds the view height minus scrollY, so the text starts one height below its
			// baseline and arrives when scrollY reaches the height.
			canvas.drawText(this.text, this.textStartX - this.scrollX + paddingleft, this.textBaseline + vh - this.scrollY, this.paint);
			// 移动位置
			canvas.save();
			// 判断位置循环输出
			if (scrolling) {
				if (this.scrollY < vh) { // 如果没到底线再向上滚动
					this.scrollY += 0.5f;
				} else {
					this.scrollX += 0.5f; // 已经到底线则平移
				}
				// 消息结束一次，才重置初始值
				if ((this.scrollX - this.textStartX) > (paddingleft + (this.textWidth - this.viewWidth))) {
					if (this.scrollY >= vh) { // 只有在上下滚动结束了才重来
						this.scrollFinished = true;
						this.scrolling = false;
            handler.postDelayed(new RestartScrollRunnable(this), CScrollTextView.scrollDuration);
					}
				}

				this.invalidate();
			}

		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}

		// Only scrollX and scrolling survive; scrollY, the text and itemIndex are not saved.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());
		this.scrollX = ss.scrollX;
		this.scrolling = ss.scrolling;
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		SavedState ss = new SavedState(superState);
		ss.scrollX = this.scrollX;
		ss.scrolling = this.scrolling;
		return ss;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////
	// Setter & Getter
	// ////////////////////////////////////////////////////////////////////////////////////////
	public void setItems(BookList2 list) {
		this.items = list;
		this.updateText();
		this.restartScroll();
		this.invalidate();
	}

	private ScrollTextItemClickListener itemClickListener = null;

	public void setOnItemClickListener(ScrollTextItemClickListener clickListener) {
		this.itemClickListener = clickListener;
	}

	public static class SavedState extends View.BaseSavedState {
		public boolean scrolling = false;
		public float scrollX = 0;

		SavedState(Parcelable superState) {
			super(superState);
		}

		private SavedState(Parcel in) {
			super(in);
			boolean[] bv = new boolean[1];
			in.readBooleanArray(bv);
			if((bv != null) && (bv.length > 0))
				this.scrolling = bv[0];
			this.scrollX = in.readFloat();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeBooleanArray(new boolean[] { this.scrolling });
			out.writeFloat(this.scrollX);
		}

		public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
			@Override
			public SavedState createFromParcel(Parcel in) {
				return new SavedState(in);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};
	}

}
