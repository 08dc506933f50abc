/*
 * Shows up to four pages in a ViewFlipper, each page tied by position to one of four tab buttons.
 * addTab appends a page and titles the next button. Button clicks go through selectTab, which
 * animates toward the chosen page, restyles the buttons and records the index. A static map keyed
 * by tabKey is shared by every TabView, so a later view given the same key can return to that tab
 * through setCurTab().
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.torsaza.framework.hd.R;

import java.util.HashMap;

public class TabView extends LinearLayout implements View.OnClickListener {
	protected Button tabButton1, tabButton2, tabButton3, tabButton4;
	protected ViewFlipper flipper;
	private String tabKey;
	private static final HashMap savedTabs = new HashMap();

	public TabView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * 
	 * @param view Page内容
	 * @param params Page的布局参数，如果传入空，默认是fill_parent
	 * @param title Page标题 
	 */
	public View addTab(View view, ViewGroup.LayoutParams params, String title) {
		// The fifth and later pages are refused with null; a null view or flipper returns the view
		// unchanged without adding it.
		if(getTabCount() >= 4)
		{
			return null;
		}

		if(null == flipper || null == view) {
			return view;
		}

		if(null == params) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		// Adds 5 pixels on each side to whatever padding the page already has.
		view.setPadding(view.getPaddingLeft() + 5, view.getPaddingTop() + 5, view.getPaddingRight() + 5, view.getPaddingBottom() + 5);
		flipper.addView(view, params);
		Button[] buttons = new Button[] { tabButton1, tabButton2, tabButton3, tabButton4 };
		// The count already includes the new page, so the first page titles tabButton1 and the
		// fourth titles tabButton4.
		buttons[getTabCount() - 1].setText(title);
		return view;
	}

	public View addTab(View view, String title) {
		return addTab(view, null, title);
	}

	public void selectTab(int index) {
		if (flipper.getDisplayedChild() != index) {
			// Moving to a higher index uses one pair of animations and a lower index the other; no
			// animation is set when the index is already shown.
			if (flipper.getDisplayedChild() < index) {
				flipper.setInAnimation(getContext(), 2130968609);
				flipper.setOutAnimation(getContext(), 2130968610);
			}
			else {
				flipper.setInAnimation(getContext(), 2130968611);
				flipper.setOutAnimation(getContext(), 2130968612);
			}
			flipper.setDisplayedChild(index);
		}

		// The last button in use gets one background, and the buttons between the first and the
		// last get another; with one page or none, only tabButton1 is restyled.
		switch (flipper.getChildCount()) {
		case 2:
			tabButton2.setBackgroundResource(2130838019);
			break;
		case 3:
			tabButton2.setBackgroundResource(2130838016);
			tabButton3.setBackgroundResource(2130838019);
			break;
		case 4:
			tabButton2.setBackgroundResource(2130838016);
			tabButton3.setBackgroundResource(2130838016);
			tabButton4.setBackgroundResource(2130838019);
			break;
		default:
			tabButton1.setBackgroundResource(2130837767);
			break;
		}

		// The first button shows as selected only when there is more than one page.
		tabButton1.setSelected(index == 0 && flipper.getChildCount() > 1);
		tabButton2.setSelected(index == 1);
		tabButton3.setSelected(index == 2);
		tabButton4.setSelected(index == 3);

        if (tabKey != null) {
            savedTabs.put(tabKey, index);
        }
	}

	protected void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(2130903113, this, true);
		setOrientation(VERTICAL);
		flipper = (ViewFlipper)findViewById(R.id.ViewFlipper);
		tabButton1 = (Button) findViewById(R.id.Tab1);
		tabButton2 = (Button) findViewById(R.id.Tab2);
		tabButton3 = (Button) findViewById(R.id.Tab3);
		tabButton4 = (Button) findViewById(R.id.Tab4);
		tabButton1.setOnClickListener(this);
		tabButton2.setOnClickListener(this);
		tabButton3.setOnClickListener(this);
		tabButton4.setOnClickListener(this);
	}
	
    public void setTabKey(String key) {
        tabKey = key;
    }
    
    public int getTabCount(){
    	return flipper.getChildCount(); 
    }
    

    public void showWithAnimation(int animId){
    	Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
    	if(null != animation){
    		startAnimation(animation);
    	}
    	setVisibility(VISIBLE);
    }
    
    public void hideWithAnimation(int animId){
    	Animation animation = AnimationUtils.loadAnimation(getContext(), animId);
    	if(null != animation){
    		startAnimation(animation);
    	}
    	setVisibility(GONE);
    }

	@Override
	public void onClick(View v) {
		int index = -1;
		switch (v.getId()) {
		case R.id.Tab1:
			index = 0;
			break;
		case R.id.Tab2:
			index = 1;
			break;
		case R.id.Tab3:
			index = 2;
			break;
		case R.id.Tab4:
			index = 3;
			break;
		}
		if (index != -1) {
			selectTab(index);
		}
	}
    
    public void setCurTab() {
        if (tabKey != null && savedTabs.containsKey(tabKey)) {
            Integer i = (Integer) savedTabs.get(tabKey);
            // Showing the saved page first makes selectTab find it already displayed, so the
            // restore runs without animation.
            flipper.setDisplayedChild(i);
            setCurTab(i);
        }
        else {
            setCurTab(0);
        }
    }

    public void setCurTab(int index) {
        int tabCount = getTabCount();
        // tabButton1 stays visible; the others show only for pages that exist, so three pages hide
        // tabButton4.
        tabButton4.setVisibility(tabCount >= 4 ? View.VISIBLE : View.GONE);
        tabButton3.setVisibility(tabCount >= 3 ? View.VISIBLE : View.GONE);
        tabButton2.setVisibility(tabCount >= 2 ? View.VISIBLE : View.GONE);
    	selectTab(index);
    }
}
