/*
 * Staggered grid that tags each cell it obtains with an id derived from its position and routes
 * the cell's click, long-click and touch events to its own item listeners. Each listener gets the
 * position recovered from the id together with the raw id. A long click marks the gesture so that
 * its later finger-up is not also reported as a touch-up.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StaggeredGridViewExpand2 extends StaggeredGridView implements View.OnClickListener,
    View.OnLongClickListener, View.OnTouchListener {

  OnItemClickListener2 itemClickListener;

  OnItemMotionListener itemMotionListener;

  OnItemLongClickListener itemLongClickListener;

  OnItemSelectedListener itemSelectedListener;

  private boolean longClickFired;

  boolean editMode;

  public StaggeredGridViewExpand2(Context context) {
    super(context);
    init();
  }

  public StaggeredGridViewExpand2(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public StaggeredGridViewExpand2(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  private void init() {

  }

  @Override
  View obtainView(int position, View convertView, boolean isHeader) {
    View result = super.obtainView(position, convertView, isHeader);
    // the cell id encodes its position
    result.setId(position + 1000);
    result.setOnClickListener(this);
    result.setOnLongClickListener(this);
    result.setOnTouchListener(this);
    return result;
  }

  @Override
  public void onClick(View v) {
    if (itemClickListener != null) {
      itemClickListener.onItemClick(this, v, v.getId() - 1000, v.getId());
    }
  }

  @Override
  public boolean onLongClick(View v) {
    // With no long-click listener the long click is still reported as consumed.
    boolean result = true;
    if (itemLongClickListener != null) {
      longClickFired = true;
      result = itemLongClickListener.onItemLongClick(this, v, v.getId() - 1000, v.getId());
    }
    return result;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    boolean result = false;
    switch (event.getAction()) {
    case MotionEvent.ACTION_DOWN:
      if (itemMotionListener != null) {
        // Returning true consumes the down event, and under the standard View rules the cell's own
        // touch handling, including its click and long-click detection, then does not see it.
        result = itemMotionListener.onItemTouchDown(this, v, v.getId() - 1000, v.getId());
      }
      break;

    case MotionEvent.ACTION_OUTSIDE:
      break;
    case MotionEvent.ACTION_MOVE:
      break;

    case MotionEvent.ACTION_CANCEL:
      break;

    case MotionEvent.ACTION_UP:
      // a long click already handled this gesture
      if (longClickFired) {
        // The flag is reset here so the next gesture reports its touch-up again.
        longClickFired = false;
        break;
      }
      if (itemMotionListener != null) {
        result = itemMotionListener.onItemTouchUp(this, v, v.getId() - 1000, v.getId());
      }
      break;
    }
    return result;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    return super.onTouchEvent(ev);
  }

  public void setEnableEditMode(boolean argMode) {
    editMode = argMode;
  }

  public void setOnItemClickListener(OnItemClickListener2 l) {
    itemClickListener = l;
  }

  public void setOnItemLongClickListener(OnItemLongClickListener l) {
    itemLongClickListener = l;
  }

  public void setOnItemMotionListener(OnItemMotionListener l) {
    itemMotionListener = l;
  }

  public void setOnItemSelectedListener(OnItemSelectedListener l) {
    itemSelectedListener = l;
  }
}
