/*
 * Vertical settings card with an optional blue title button on top, then, for each item, a grey
 * divider followed by a full-width button with an arrow icon. Every button shares one
 * ButtonClickListener built with this view, and the item texts, resource ids and AdapterView
 * listener are kept in fields. Calling setItems again rebuilds the item rows and keeps the title.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.torsaza.framework.hd.R;

@SuppressLint("NewApi")
public class SettingBlockView extends LinearLayout {

	Button titleButton;
	private String[] itemTexts;
	int[] itemResIds;
	AdapterView.OnItemClickListener itemListener;
	private View.OnClickListener clickHandler = new ButtonClickListener(this);
	private String title;

	public SettingBlockView(Context context) {
		super(context);

		this.init();

	}

	public SettingBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attributes are read before init, so a title from XML is added first, at index 0.
		this.readAttributes(attrs);

		this.init();
	}

	public SettingBlockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.readAttributes(attrs);

		this.init();
	}

	private View createDivider(int num) {
		View vDivider = new View(this.getContext());
		vDivider.setBackgroundColor(Color.parseColor("#eaeaea"));
		// The divider above the first item is 2 px and later ones are 1 px; all are inset 10 px on
		// each side.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (num == 0) ? 2 : 1);
		params.leftMargin = 10;
		params.rightMargin = 10;
		vDivider.setLayoutParams(params);
		return vDivider;
	}

	private Button createItemButton(String text, boolean isTitle) {
		Button button = new Button(this.getContext());
		button.setBackgroundColor(0);
		button.setTextColor(!isTitle ? Color.parseColor("#31343b") : Color.parseColor("#0099cc"));
		button.setTextSize(TypedValue.COMPLEX_UNIT_SP, isTitle ? 13 : 15);
		button.setText(text);
		button.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		button.setOnClickListener(this.clickHandler);
		if (!isTitle) {
			button.setBackgroundResource(R.drawable.bg_listitem_selector);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, this.getResources().getDisplayMetrics());
			button.setPadding(padding, 0, padding, 0);
			button.setCompoundDrawablesWithIntrinsicBounds(null, null, this.getResources().getDrawable(R.drawable.icon_arrow), null);
		}

		// Title rows are 35 dip high and item rows 50 dip.
		float height = (isTitle) ? TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, this.getResources().getDisplayMetrics()) : TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
		button.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) height));
		return button;
	}

	private void init() {
		this.setOrientation(LinearLayout.VERTICAL);
		this.setBackgroundResource(R.drawable.setting_bg);
	}

	private void readAttributes(AttributeSet attrs) {
		TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.SettingBlockView);
		String title = a.getString(0);
		a.recycle();
		if (title != null) {
			this.setTitle(title);
		}
	}

	public void setItems(int[] textResIds, AdapterView.OnItemClickListener clickHandler) {
		// Only this overload records itemResIds; the String[] overload leaves it unchanged. A null
		// array throws on length.
		this.itemResIds = textResIds;
		String[] itemTexts = new String[textResIds.length];
		for (int i = 0; i < textResIds.length; i++) {
			itemTexts[i] = this.getResources().getString(textResIds[i]);
		}
		this.setItems(itemTexts, clickHandler);
	}

	public void setItems(String[] itemTexts, AdapterView.OnItemClickListener clickHandler) {
		// A null array keeps the current rows; an empty one removes them all.
		if (itemTexts == null) {
			return;
		}
		this.itemTexts = itemTexts;
		this.itemListener = clickHandler;
		if (this.getChildCount() > 0) {
			int siz = 0;
			// Child 0 is kept only if it is the title button, then everything after it is removed;
			// a title plus 2 items (5 children) leaves 1.
			if (this.getChildAt(0) == this.titleButton) {
				siz = 1;
			}
			while (this.getChildCount() > siz) {
				this.removeViewAt(siz);
			}
		}
		// Each item adds two children, divider then button, so item i's button is child 2i+2 with
		// a title and 2i+1 without one.
		for (int i = 0; i < itemTexts.length; i++) {
			this.addView(this.createDivider(i));
			this.addView(this.createItemButton(itemTexts[i], false));
		}
	}

	public void setTitle(String title) {
		this.title = title;
		// The first call creates the title and inserts it at the top; later calls only change its
		// text.
		if (this.titleButton == null) {
			this.titleButton = this.createItemButton(title, true);
			this.addView(this.titleButton, 0);
		} else {
			this.titleButton.setText(title);
		}
	}

}
