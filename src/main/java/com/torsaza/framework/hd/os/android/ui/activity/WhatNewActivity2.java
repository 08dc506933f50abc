/*
 * A full-screen introduction that pages through four fixed images in a ViewPager with a page
 * indicator. setupViews builds one ImageView per image and wires the adapter and page-change
 * listener, both of which were created with the activity. Tapping an image moves one page forward;
 * on the last page it installs the third-party APK when apkPage is set, then finishes. Every touch
 * first goes through a GestureDetector, and a gesture it consumes is turned into a cancel before
 * normal dispatch.
 */
package com.torsaza.framework.hd.os.android.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.ui.main.util.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.page.ThirdPartyApkPage;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ScreenIndictor;

public class WhatNewActivity2 extends Activity implements View.OnClickListener {
    ViewPager viewPager;
    ScreenIndictor indicator;
    /**
     * When null, a tap on the last page just finishes.
     */
    ThirdPartyApkPage apkPage;
    View[] pageViews;
    /**
     * 0 until setupViews sets it to a quarter of the screen width in pixels.
     */
    int swipeThreshold = 0;

    int[] pageImages = new int[] { 2130838244, 2130838245, 2130838246, 2130838247 };

    /**
     * Built during field initialization with the activity passed in, before onCreate creates any
     * view.
     */
    private PagerAdapter adapter = new WhatNewPagerAdapter(this);

    private ViewPager.OnPageChangeListener pageChangeListener = new WhatNewPageChangeListener(this);

    private GestureDetector.SimpleOnGestureListener gestureListener = new WhatNewGestureListener(this);

    private GestureDetector gestureDetector = new GestureDetector(gestureListener);

    protected void setupViews(Bundle savedInstanceState) {
        this.setContentView(2130903052);

        viewPager = (ViewPager) findViewById(2131492908);

        ActivityUtil.saveSetting(this, "");

        // Sized from pageImages, so onClick and the indicator share the count; with four images
        // the indexes are 0..3.
        pageViews = new View[pageImages.length];
        for (int pageNo = 0; pageNo < pageImages.length; ++pageNo) {
            ImageView iv = new ImageView(this);
            iv.setImageResource(pageImages[pageNo]);
            iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            iv.setOnClickListener(this);
            pageViews[pageNo] = iv;
        }

        int displayPages = pageImages.length;

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(pageChangeListener);

        indicator = (ScreenIndictor) findViewById(2131492929);
        indicator.setIndicator(displayPages, 0);
        indicator.setVisibility(View.VISIBLE);
        
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // For example, a display 1080 pixels wide gives 1080 / 4 = 270.
        swipeThreshold = dm.widthPixels / 4;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            // Turning the event into a cancel means the pager and its children see a cancel rather
            // than the original touch, so a consumed gesture does not also act as a click or drag.
            event.setAction(MotionEvent.ACTION_CANCEL);
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onClick(View v) {
        int pageNo = viewPager.getCurrentItem();
        // With four pages the last index is 3: at index 3, 3 >= 3 installs and finishes; at index
        // 1 the pager scrolls smoothly to 2.
        if (pageNo >= pageViews.length - 1) {
            if (apkPage != null) {
                apkPage.installThirdPartyApk();
            }
            finish();
        } else {
            viewPager.setCurrentItem(pageNo + 1, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            
            ApplicationInfo.applyWindowSettings(this, 0); 
            // Passes the saved state or, on a first start, the intent extras.
            setupViews(savedInstanceState == null ? getIntent().getExtras() : savedInstanceState);
        } catch (Exception e) {
            // A failure during setup is printed and the activity finishes instead of being left
            // half built.
            e.printStackTrace();
            finish();
        }
    }
}
