/*
 * FrameLayout holding two full-size, overlapping text tabs that act as a two-way switch. The first
 * tab's text sits near its left edge, the second's is padded past tabWidth so it shows to the
 * right, and the tab brought to front marks the selection. Sizes are design values in dip, scaled
 * up once after layout when the view is wider than totalWidth. Touch x is recorded before children
 * see each event.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.R;

public class HeaderTabView extends FrameLayout {

	/**
	 * Dimension fields are set after the FrameLayout constructor returns and before setupTabs
	 * runs, so getResources is already usable here.
	 */
	public int tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, this.getResources().getDisplayMetrics());
	/**
	 * The unit is sp. setupTabs doubles any value of 7 or less, which the initial 15 never
	 * triggers.
	 */
	public int textSize = 15;
	public int tabWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, this.getResources().getDisplayMetrics());
	public int totalWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 298, this.getResources().getDisplayMetrics());

	TextView firstTab;
	TextView secondTab;

	float touchX;
	OnTabClickListener tabClickListener;
	/**
	 * Only setupTabs reads this, inside the constructor, where it is always still false. So the
	 * second tab is always built, and setOnlyOneTab hides it later instead.
	 */
	boolean onlyOneTab = false;

	private View.OnClickListener tabClickHandler = new TabClickListener(this);

	boolean needsLayout = true;

	//////////////////////////////////
	// constructors
	//////////////////////////////////
	public HeaderTabView(Context context) {
		super(context);
		this.setupTabs();
	}

	public HeaderTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setupTabs();
	}

	public HeaderTabView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setupTabs();
	}

	//////////////////////////////////
	// private method
	//////////////////////////////////
	private TextView createTab(int num, FrameLayout.LayoutParams params) {
		TextView tab = new TextView(this.getContext());
		// num 1 builds the second, right-hand tab; any other value builds the first.
		if (num == 1) {
			tab.setBackgroundResource(R.drawable.bg_btn_list_type_tab_right);
			tab.setText(R.string.txt_grid_style);
			tab.setPadding(this.tabWidth + this.tabPadding, 0, 0, 0);
		} else {
			tab.setBackgroundResource(R.drawable.bg_btn_list_type_tab_left);
			tab.setText(R.string.txt_list_style);
			tab.setPadding(this.tabPadding, 0, 0, 0);
		}
		tab.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		tab.setTextColor(0xFFFFFFFF);
		tab.getPaint().setShadowLayer(2, 1, -1, 0xFF888888);
		tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, this.textSize);
		tab.setLayoutParams(params);

		return tab;
	}

	private void setupTabs() {
		if (this.textSize <= 7) {
			this.textSize = this.textSize * 2;
		}
		this.firstTab = this.createTab(0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(this.firstTab);
		this.firstTab.setOnClickListener(this.tabClickHandler);

		if (!this.onlyOneTab) {
			this.secondTab = this.createTab(1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			this.addView(this.secondTab);
			this.secondTab.setOnClickListener(this.tabClickHandler);
		}

		this.firstTab.bringToFront();
	}

	// Scales the tab paddings once when the view is wider than the design width
	private void resizeTabs() {
		if (this.needsLayout) {
			// At density 1, a width of 447 px over 298 gives ratio 1.5: tabPadding 21 becomes 31,
			// tabWidth 90 becomes 135, and the second tab's padding becomes 166.
			float ratio = (float) this.getWidth() / this.totalWidth;

			// If the view is not wider than the design width, nothing changes and needsLayout
			// stays true, so later changed layouts check again.
			if (ratio <= 1.0f) {
				return;
			}
				this.tabPadding = (int) (this.tabPadding * ratio);
				this.tabWidth = (int) (this.tabWidth * ratio);
				if (this.firstTab != null) {
					this.firstTab.setPadding(this.tabPadding, 0, 0, 0);
				}
				if (this.secondTab != null) {
					this.secondTab.setPadding(this.tabPadding + this.tabWidth, 0, 0, 0);
				}
				this.needsLayout = false;
		}
	}
	//////////////////////////////////
	// override method
	//////////////////////////////////

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Stored before dispatch, so it holds the latest touch x by the time a child's click is
		// handled.
		this.touchX = ev.getX();
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			this.resizeTabs();
		}
	}

	//////////////////////////////////
	// Public Method
	//////////////////////////////////

	public void setOnTabCllickListener(OnTabClickListener listener) {
		this.tabClickListener = listener;
	}

	public void setOnlyOneTab(boolean bOnlyOneTab, int tabStringId) {
		this.onlyOneTab = bOnlyOneTab;
		// A tabStringId of 0 or less keeps the current text.
		if (this.onlyOneTab && (this.firstTab != null) && (tabStringId > 0)) {
			this.firstTab.setText(tabStringId);
		}
		if (this.onlyOneTab && (this.secondTab != null)) {
			this.secondTab.setVisibility(GONE);
		}
	}

	public void setTab(int index) {
		TextView tab = null;
		// Ignored in single-tab mode or for an index outside 0..1. The listener is told even when
		// that tab is already in front.
		if ((this.onlyOneTab) || (index > 1) || (index < 0)) {
			return;
		}
		if (index > 0) {
			tab = this.secondTab;
		} else {
			tab = this.firstTab;
		}
		tab.bringToFront();
		this.invalidate();
		if (this.tabClickListener != null) {
			this.tabClickListener.onTabClick(tab, index);
		}
	}
}
