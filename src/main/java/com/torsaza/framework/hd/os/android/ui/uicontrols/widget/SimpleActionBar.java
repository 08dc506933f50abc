/*
 * Horizontal bar of equal-width item buttons that slides its parent view in and out vertically.
 * Callers add items with addItem or addItemFromResources, and layoutItems then rebuilds the
 * children. It places up to maxVisibleIcons buttons and folds any remaining items into one popup
 * menu button. onLayout hides the parent at once on the first changed layout and posts
 * showRunnable after every changed layout. onClick maps a clicked view's id back to an item index
 * for the item click listener.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

public class SimpleActionBar extends LinearLayout implements View.OnClickListener {

  /**
   * Ids handed out by addItem start here and grow with list position, and onClick subtracts this
   * value back out; being static, it is shared by every bar.
   */
  public static int firstItemId = 100;
  float minButtonWidth;
  /**
   * Upper bound on the children layoutItems creates, counting the popup button; see layoutItems
   * for how the limit is split.
   */
  protected int maxVisibleIcons = 12;

  int tintColor;

  protected LayoutInflater inflater;
  protected OnEndCloseListener endCloseListener;
  protected OnItemClickListener itemClickListener;
  OnAnimationListener animationListener;
  /**
   * Holds ActionBarItem objects in insertion order; an item's index here equals its id minus
   * firstItemId.
   */
  protected List items = new ArrayList();

  ActionBarPopMenuButton popMenuButton;
  Runnable showRunnable = new ShowBarRunnable(this);

  /**
   * True until the first changed layout, where the bar is hidden without animation before
   * showRunnable is posted.
   */
  private boolean firstLayout = true;
  private boolean shown;

  /**
   * Sign of the vertical offset used by hide and show: 1 puts the hidden parent its own height
   * below its resting place, -1 above it.
   */
  private int direction = 1;

  public SimpleActionBar(Context context) {
    super(context);
    init();
  }

  public SimpleActionBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  @SuppressWarnings("deprecation")
  public LinearLayout.LayoutParams styleButton(Button button, Drawable drawable) {
    button.setBackgroundResource(2130837732);
    // Fill-parent params with weight 1 make the visible buttons split the bar width equally; the
    // same params object is returned for addView.
    LinearLayout.LayoutParams extraLpb = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
    extraLpb.weight = 1;
    button.setLayoutParams(extraLpb);
    return extraLpb;
  }

  public ActionBarItem getItem(int index) {
    // Throws IndexOutOfBoundsException for an index outside the item list.
    return (ActionBarItem) items.get(index);
  }

  public ActionBarItem addItemFromResources(int titleId, int drawableId) {
    Resources r = getContext().getResources();
    return addItem(r.getString(titleId), r.getDrawable(drawableId));
  }

  public ActionBarItem addItem(CharSequence title, Drawable d) {
    // The id follows list position, e.g. with firstItemId 100 the third item added gets 102.
    int itemId = firstItemId + items.size();
    ActionBarItem item = new ActionBarItem(this, itemId, title, d, false);
    items.add(item);
    // requestLayout only schedules a layout pass; the buttons themselves are built by layoutItems.
    requestLayout();
    return item;
  }

  protected void init() {
    inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    setOrientation(HORIZONTAL);
    Resources r = getContext().getResources();
    tintColor = r.getColor(2131165217);
    minButtonWidth = getContext().getResources().getDimension(2131230757);
    // Dimensions of 6 pixels or less are doubled, e.g. 5 becomes 10.
    if (minButtonWidth <= 6) {
      minButtonWidth *= 2;
    }
  }

  public void hide(boolean animated) {
    shown = false;
    int childCount = getChildCount();
    AnimatorSet animatorSet = new AnimatorSet();
    List<Animator> items = new ArrayList<Animator>();
    View v = (View) getParent();
    if (v != null) {
      // Moves the parent by its measured height times direction, e.g. height 80 and direction -1
      // give -80.
      ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY",
          v.getMeasuredHeight() * direction);
      animator.setDuration(100);
      items.add(animator);
      if (!animated) {
        // jump to the hidden position at once
        animator.setDuration(0);
        animator.start();
        // Clearing the list skips the animator set, so the else branch below tells the animation
        // listener right away.
        items.clear();
      }
    }
    if (items.size() > 0) {
      // The end listener is attached only when an animated hide actually runs.
      animatorSet.addListener(new HideAnimationEndListener(this));
      animatorSet.setDuration(15);
      animatorSet.playTogether(items);
      animatorSet.start();
    } else {
      if (animationListener != null) {
        animationListener.onAnimationEnd();
      }
    }

  }

  public void hideWithListener(boolean animated, OnAnimationListener listener) {
    // The listener is stored before hide so the immediate path inside hide can report to it.
    this.setOnAnimationListener(listener);
    hide(animated);
  }

  public void layoutItems() {
    // Children are rebuilt from scratch on each call, so earlier buttons and any earlier popup
    // button are dropped.
    removeAllViews();
    Resources r = getContext().getResources();
    int index = 0;
    // The loop stops one short of maxVisibleIcons to keep a slot free. With the default 12: 12
    // items fill 11 slots and the check below adds the 12th as a button; 13 items stop at index 11
    // and put items 11 and 12 in the popup; an empty list adds nothing.
    for (index = 0; index < (maxVisibleIcons - 1) && index < items.size(); index++) {
      ActionBarItem item = (ActionBarItem) items.get(index);
      item.buildButton();
      LinearLayout.LayoutParams lp = styleButton(item.button, item.icon);
      addView((View) item.button, lp);
    }

    if (index == items.size() - 1) {
      ActionBarItem item = (ActionBarItem) items.get(index);
      item.buildButton();
      LinearLayout.LayoutParams lp = styleButton(item.button, item.icon);
      addView((View) item.button, lp);
      return;
    }
    // the remaining items go into the "more" popup menu
    if (index < items.size() - 1) {
      popMenuButton = new ActionBarPopMenuButton(getContext());
      LinearLayout.LayoutParams lp = styleButton(popMenuButton, r.getDrawable(2130837698));
      ColorStateList cList = r.getColorStateList(2130837971);
      popMenuButton.setTextColor(cList);
      popMenuButton.setText("更多");
      popMenuButton.setTextSize(10);
      // Popup titles run from the first item without a button to the end of the list, in list
      // order, and PopupItemClickListener is given that starting index.
      CharSequence[] items = new CharSequence[this.items.size() - index];
      int ix = 0;
      for (int i = index; i < this.items.size(); i++) {
        ActionBarItem item = (ActionBarItem) this.items.get(i);
        items[ix++] = item.title;
      }
      popMenuButton.setItems(items, new PopupItemClickListener(this, index));
      popMenuButton.setDropdownListVGravity(4);
      popMenuButton.setDropdownListVOffset(-5);
      popMenuButton.setDropdownListScaleWidth(2.5f);
      addView((View) popMenuButton, lp);
    }

  }

  public void show(boolean animated) {
    shown = true;
    int childCount = getChildCount();
    AnimatorSet animatorSet = new AnimatorSet();
    List<Animator> items = new ArrayList<Animator>();
    if (!animated) {
      // Each child slides in from its own width to 0 with an overshoot; start delays grow by 75 ms
      // per child, e.g. the third child waits 225 ms.
      for (int i = 0; i < childCount; i++) {
        View v = getChildAt(i);
        AnimatorSet as = new AnimatorSet();
        ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationX", v.getMeasuredWidth(), 0);
        animator.setInterpolator(new OvershootInterpolator(1.6f));
        as.play(animator);
        as.setStartDelay((i + 1) * 75);
        items.add(as);
      }
    }
    View v = (View) getParent();
    if (v != null) {
      // Brings the parent back from the offset hide used to its resting translation of 0.
      ObjectAnimator animator = ObjectAnimator.ofFloat(v, "translationY", v.getMeasuredHeight()
          * direction, 0);
      animator.setDuration(100);
      items.add(animator);
      if (animated) {
        animator.start();
        items.clear();
      }
    }
    if (items.size() > 0) {
      animatorSet.setDuration(15);
      animatorSet.playTogether(items);
      animatorSet.start();
    }

  }

  @Override
  public void onClick(View v) {
    if (itemClickListener != null) {
      // Turns the view id back into a list index, e.g. id 103 with firstItemId 100 is index 3.
      int idx = v.getId() - firstItemId;
      itemClickListener.onItemClick(getItem(idx), idx);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    if (changed) {
      if (firstLayout) {

        hide(false);
        firstLayout = false;
      }
      this.postDelayed(showRunnable, 20);

    }
  }

  public void setDirection(int argDirection) {
    direction = argDirection;

  }

  public void setIconNumLimit(int limit) {
    // Takes effect on the next layoutItems; a limit of 1 shows a single item as a button or, with
    // more items, puts all of them behind the popup button.
    maxVisibleIcons = limit;
  }

  public void setOnAnimationListener(OnAnimationListener l) {
    animationListener = l;
  }

  public void setOnEndCloseListener(OnEndCloseListener l) {
    endCloseListener = l;
  }

  public void setOnItemClicklistener(OnItemClickListener l) {
    itemClickListener = l;
  }
}
