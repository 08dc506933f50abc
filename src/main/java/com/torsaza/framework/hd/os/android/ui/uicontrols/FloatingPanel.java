package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import com.torsaza.framework.hd.R;

/*
 * 浮动面板（用于放置普通控件或工具条）
 */
public final class FloatingPanel extends LinearLayout {

	// 面板，负责矮高度以控制自身的位置
	View panel;

	// 内容容器，该区域只是包裹内容框
	FrameLayout contentContainer;

	// 内容视图，被包裹的实际内容框
	View contentView;

	// 监听器
	OnAnchorChangedListener anchorListener;

	// 当前锚点状态：2表示定位坐标为内容底部，其他表示定位坐标为内容顶部
	int anchorPosition = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public FloatingPanel(Context context) {
		this(context, null);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public FloatingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attrs
	 */
	private void init(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_floating_panel, this, true);

		// 定位
		panel = findViewById(R.id.fpanel);

		// 容器（存放实际内容视图）
		contentContainer = (FrameLayout) findViewById(R.id.fpanel_container);
	}

	/**
	 * 清除内容
	 */
	public void clearContent() {
		contentContainer.removeAllViews();
	}

	/**
	 * 按给定的上下边界移动到合适位置
	 * 
	 * @param top
	 * @param bottom
	 */
	public void moveToAnchor(int top, int bottom) {
		// 浮动框高度
		if (contentView == null)
			return;

		// maxHeight is this panel's own height, and top and bottom are clamped into 0..maxHeight
		// against it. center uses the bounds before they are clamped.
		int maxHeight = getHeight();
		int height = contentView.getMeasuredHeight();
		int center = (top + bottom) / 2;

		// 当前锚点位置
		int anchor = anchorPosition;

		// 将顶部和底部锚在有效区域内
		top = top < 0 ? 0 : top;
		top = top > maxHeight ? maxHeight : top;

		bottom = bottom < 0 ? 0 : bottom;
		bottom = bottom > maxHeight ? maxHeight : bottom;

		// 重新定位
		int pos = top;
		// Anchor 2 (content above the range) is kept unless the content no longer fits above top.
		// In that case it moves below if there is room, or is centred while keeping anchor 2. For
		// any other anchor the order is below, then above, then centred. Example: maxHeight 800,
		// height 100, top 50, bottom 120 gives pos 120.
		if (anchorPosition == 2) {
			// 当前在上方
			if (top <= height) {
				if (bottom + height < maxHeight) {
					// 上方放不下，移到下方
					pos = bottom;
					anchor = 1;
				} else {
					// 上下都放不下，居中
					pos = center;
				}
			}
		} else if (bottom + height <= maxHeight) {
			// 下方即可容纳
			pos = bottom;
		} else if (top >= height) {
			// 移到上方
			anchor = 2;
		} else {
			// 居中
			pos = center;
		}

		// setPos notifies the anchor listener only when the anchor actually changes.
		setPos(pos, anchor);
	}

	/**
	 * 设置内容视图
	 * 
	 * @param pos
	 *            面板定位Y坐标
	 * @param anchor
	 *            锚点状态，参考FloatingPanel#setPos
	 * @param view
	 */
	public void setContentView(int pos, int anchor, View view) {
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		setContentView(pos, anchor, view, lp);
	}

	/**
	 * 设置内容视图
	 * 
	 * @param pos
	 *            面板定位Y坐标
	 * @param anchor
	 *            锚点状态，参考FloatingPanel#setPos
	 * @param view
	 * @param lp
	 */
	public void setContentView(int pos, int anchor, View view, FrameLayout.LayoutParams lp) {
		// 移除旧的
		contentContainer.removeAllViews();

		// A null view only empties the container; contentView and the current position stay as
		// they were.
		if (view != null) {
			if (lp != null) {
				// 将新的内容视图放置进容器
				contentContainer.addView(view, lp);
			} else {
				contentContainer.addView(view);
			}

			// 记录并测量内容视图
			contentView = view;
			// measure(0, 0) passes UNSPECIFIED for both sides, so the measured height is the
			// content's natural height. setPos and moveToAnchor both rely on it.
			contentView.measure(0, 0);

			// 内容视图定位
			// 容器尺寸和位置设置
			setPos(pos, anchor);
		}
	}

	/**
	 * 设置浮动文本工具条
	 * 
	 * @param top
	 *            浮点面板锚定Y坐标，参考FloatingPanel#setPos
	 * @param anchor
	 *            锚点状态，参考FloatingPanel#setPos
	 * @param textRes
	 *            工具条每一项文档资源
	 * @param idRes
	 *            工具条每一项ID资源
	 */
	public void setFloatingTextToolbar(int top, int anchor, int[] textRes, int[] idRes, ToolbarClickListener listener, Object tag) {
		FloatingTextToolbar toolbar = new FloatingTextToolbar(getContext());
		// The toolbar already gets the anchor here, so the listener registered next only matters
		// for later anchor changes.
		toolbar.setupItems(textRes, idRes, anchor, listener, tag);

		// 工具条锚点变换时同步处理
		setOnAnchorChangedListener(toolbar);

		// 将toolbar作为内容视图
		setContentView(top, anchor, toolbar);
	}

	/**
	 * 设置锚点变化监听器
	 * 
	 * @param listener
	 */
	public void setOnAnchorChangedListener(OnAnchorChangedListener listener) {
		anchorListener = listener;
	}

	/**
	 * Moves the content but keeps the current anchor state.
	 */
	public void setPos(int pos) {
		setPos(pos, anchorPosition);
	}

	/**
	 * 设置内容容器检点位置和大小
	 * 
	 * @param pos
	 *            锚点对应的屏幕坐标
	 * @param anchor
	 *            锚点状态：2表示pos为内容底部，其他表示pos为内容顶部
	 */
	public void setPos(int pos, int anchor) {
		if (contentView == null)
			return;

		// 如果有变化，则锚点变换监听器处理
		if (anchorListener != null) {
			// The listener is called before anchorPosition is updated, so it still reads the old
			// state.
			if (anchor != anchorPosition) {
				anchorListener.onAnchorChanged(this, anchor);
			}
		}

		// 按指定锚点重新定位
		int top;
		if (anchor == 2) {
			top = pos - contentView.getMeasuredHeight();
		} else {
			top = pos;
		}

		// 生效
		ViewGroup.LayoutParams lp = panel.getLayoutParams();
		// The content's position is expressed as the height of panel: pos itself for a top anchor,
		// or pos minus the content height for anchor 2.
		lp.height = top;
		panel.setLayoutParams(lp);

		// 记录新的锚定位置
		anchorPosition = anchor;
	}

}
