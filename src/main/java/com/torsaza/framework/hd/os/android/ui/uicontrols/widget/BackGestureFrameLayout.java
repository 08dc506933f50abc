/*
 * Vertical LinearLayout that feeds each touch to a GestureDetector built around
 * BackGestureDetectorListener before normal dispatch. Gestures start enabled, and the listener set
 * here is kept in a package field.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class BackGestureFrameLayout extends LinearLayout {
	
	BackGestureListener backGestureListener;
	private GestureDetector gestureDetector;
	private boolean gestureEnabled;

	private void initGesture() {
		gestureDetector=new GestureDetector(new BackGestureDetectorListener(this));
		gestureEnabled=true;
	}
	
	public BackGestureFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initGesture();
	}

	public BackGestureFrameLayout(Context context) {
		super(context);
		initGesture();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// If the detector consumes the event, base dispatch is skipped and children never see it.
		// While gestures are disabled, the detector is not fed at all.
		return (gestureDetector!=null&& gestureEnabled && gestureDetector.onTouchEvent(ev)) ||
		super.dispatchTouchEvent(ev);
	}
	
	public void setBackGeastureListener(BackGestureListener listener){
		backGestureListener = listener;
	}
	public void setEnableBackGesture(boolean enable){
		gestureEnabled = enable;
	}

}
