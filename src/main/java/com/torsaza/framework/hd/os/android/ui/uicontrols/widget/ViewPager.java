/*
 * Pager that, while page 1 is current, leaves down events near the top of the page to the book
 * store's first web view instead of intercepting them.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.torsaza.framework.os.android.ui.page.BookStorePage;
import com.torsaza.framework.os.android.ui.uicontrols.WapView;

public class ViewPager extends BaseViewPager {
  private BookStorePage bookStore;
  private DisplayMetrics displayMetrics;

  public ViewPager(Context context) {
    super(context);
    displayMetrics = context.getResources().getDisplayMetrics();
  }

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    displayMetrics = context.getResources().getDisplayMetrics();
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (getCurrentPage() == 1) {
      // Masked action 0 is ACTION_DOWN; every other action goes straight to the base pager.
      if ((ev.getAction() & MotionEvent.ACTION_MASK) == 0) {
        final float y = ev.getY();
        // setBookStore must have been called before page 1 gets a touch, since bookStore is
        // dereferenced here.
        WapView wView = bookStore.getWapView(0);
        // The web view's scroll state is read as dp, e.g. 50 at density 2 is 100 px; with no web
        // view the band is 0 and every touch falls through to the base pager.
        float phyPixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, wView != null ? wView.getScrollState() : 0,
            displayMetrics);
        // touches inside the top area are left to the web view
        if (y > 0 && y < phyPixel) {
          return false;
        }
      }
    }
    return super.onInterceptTouchEvent(ev);
  }

  public void setBookStore(BookStorePage bs) {
    bookStore = bs;
  }
}
