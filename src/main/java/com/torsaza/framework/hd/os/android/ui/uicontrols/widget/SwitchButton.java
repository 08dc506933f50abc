/*
 * Draws a toggle switch from six bitmaps and moves its thumb between two end positions by
 * dragging, tapping or animation. The constructor loads the bitmaps, then initDrawing derives
 * sizes, end positions, animation speed and drawing rectangles from them. Touch input drags the
 * thumb, and on release it either posts a click or starts an animation toward the side the thumb
 * is nearer. animateStep advances the thumb and, at either end, schedules a delayed runnable
 * carrying the target state. setChecked updates state and notifies listeners, while setInitalCheck
 * updates state silently.
 */
package com.torsaza.framework.hd.os.android.ui.uicontrols.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.torsaza.framework.hd.R;

/**
 * CheckBox drawn from bitmaps that keeps its own checked field. Checked puts the thumb centre at
 * checkedPos and unchecked at uncheckedPos.
 */
public class SwitchButton extends CheckBox {

  private float animOffsetDp;
  /**
   * Thumb centre while animating, in pixels along the track.
   */
  private float animPos;

  private float animSpeed;

  private float animSpeedDp;
  boolean animating;
  private int alpha = 255;
  /**
   * Signed animSpeed: positive moves toward checkedPos.
   */
  private float animVelocity;
  final private int maxAlpha = 255;
  private boolean checked;

  /**
   * Set while listeners run, so a setChecked call made from a listener updates state without
   * notifying again.
   */
  private boolean notifying;

  /**
   * Side the thumb is nearer during a drag; release animates toward it.
   */
  private boolean draggedChecked;
  private Bitmap maskBitmap;
  private Bitmap normalBitmap;
  private Bitmap pressedBitmap;
  private Bitmap borderBitmap;
  private Bitmap trackBitmap;
  private Bitmap shadowBitmap;
  private Paint maskPaint;

  private Paint bitmapPaint;
  private Bitmap currentBitmap;
  private float thumbPos;
  /**
   * Left edge of the thumb bitmap, kept equal to toThumbLeft(thumbPos).
   */
  private float thumbX;

  private float thumbWidth;
  private float trackWidth;
  private float trackHeight;

  private float checkedPos;
  private float uncheckedPos;
  private CompoundButton.OnCheckedChangeListener checkedChangeListener;
  private PerformClickRunnable clickRunnable;

  private CompoundButton.OnCheckedChangeListener internalCheckedListener;
  private int clickTimeout;
  private int touchSlop;
  private float downX;

  private float downY;
  private float pressStartPos;
  private PorterDuffXfermode srcInMode;
  private RectF layerRect;
  /**
   * Top margin in pixels above the track; every bitmap is drawn this far down.
   */
  private float verticalOffset;
  private Rect srcLeft;
  private Rect dstLeft;
  private Rect srcRight;
  private Rect dstRight;
  private ViewParent parentView;

  public SwitchButton(Context context) {
    this(context, null);
  }

  public SwitchButton(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.checkboxStyle);
  }

  public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    Resources r = context.getResources();
    // Resource ids come from attribute indices 0 to 5 with built-in defaults; the array is
    // recycled once all six are read.
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.h);
    maskBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(0, 2130838179));
    pressedBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(1, 2130837550));
    normalBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(2, 2130837554));
    borderBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(3, 2130837805));
    trackBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(4, 2130837999));
    shadowBitmap = BitmapFactory.decodeResource(r,
        array.getResourceId(5, 2130838184));
    array.recycle();
    // initDrawing reads bitmap widths and heights, so it must follow the loading above.
    initDrawing(context);
  }

  private void animateBegin(boolean toChecked) {
    animating = true;
    // Velocity is in pixels per second; checked (checkedPos) lies to the right, so it moves right.
    animVelocity = (toChecked ? animSpeed : -animSpeed);
    animPos = thumbPos;
    // The runnable is run directly on the calling thread rather than posted.
    new AnimateThumbRunnable(this).run();
  }

  final void animateStep() {
    // Each call advances one 16 ms frame, e.g. animSpeed 2500 px/s moves the thumb 40 px per call.
    animPos += animVelocity * 16 / 1000;
    // Reaching either end clamps the thumb and hands the final state to scheduleAnimation.
    if (animPos >= checkedPos) {
      animateEnd();
      animPos = checkedPos;
      scheduleAnimation(true);
    } else if (animPos <= uncheckedPos) {
      animateEnd();
      animPos = uncheckedPos;
      scheduleAnimation(false);
    }
    setThumbPosition(animPos);
  }

  private void animateEnd() {
    animating = false;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  private void initDrawing(Context context) {
    bitmapPaint = new Paint();
    bitmapPaint.setColor(0xffffffff);
    maskPaint = new Paint();
    clickTimeout = ViewConfiguration.getPressedStateDuration() + ViewConfiguration.getTapTimeout();
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    currentBitmap = normalBitmap;
    thumbWidth = pressedBitmap.getWidth();
    trackWidth = trackBitmap.getWidth();
    trackHeight = trackBitmap.getHeight();
    // uncheckedPos is half a thumb and checkedPos is the track less half a thumb, e.g. track 100 and thumb
    // 40 give 20 and 80.
    uncheckedPos = thumbWidth / 2;
    checkedPos = trackWidth - thumbWidth / 2;
    thumbPos = checked ? checkedPos : uncheckedPos;
    thumbX = toThumbLeft(thumbPos);
    float density = getResources().getDisplayMetrics().density;
    animSpeedDp = 1250;
    // Rounded to whole pixels, e.g. density 1.5 gives 1875 px/s here and a verticalOffset of 23
    // (22.5 rounded up).
    animSpeed = (int) ((animSpeedDp * density) + 0.5f);
    animOffsetDp = 15;
    verticalOffset = (int) ((animOffsetDp * density) + 0.5f);

    // The layer covers only the track area, shifted down by verticalOffset.
    layerRect = new RectF(0, verticalOffset, trackBitmap.getWidth(), trackBitmap.getHeight()
        + verticalOffset);
    srcInMode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    // The shadow bitmap is split at the track midpoint, e.g. track 100 gives halves 0 to 50 and 50
    // to 100, and each half is drawn over the same part of the track.
    int trackPivotX = (int) (trackWidth / 2.f);
    srcLeft = new Rect(0, 0, trackPivotX, (int) trackHeight);
    srcRight = new Rect(trackPivotX, 0, (int) trackWidth, (int) trackHeight);
    dstLeft = new Rect(0, (int) verticalOffset, trackPivotX, (int) (verticalOffset + trackHeight));
    dstRight = new Rect(trackPivotX, (int) verticalOffset, (int) trackWidth,
        (int) (verticalOffset + trackHeight));
  }

  private void initState() {

  }

  private void scheduleAnimation(boolean toChecked) {
    // The target state is handed to the runnable, which runs 10 ms later.
    postDelayed(new DelayedToggleRunnable(this, toChecked), 10);
  }

  private void disallowParentIntercept() {
    // Keeps scrolling parents from taking over a drag that has started on the switch.
    parentView = getParent();
    if (parentView != null) {
      parentView.requestDisallowInterceptTouchEvent(true);
    }
  }

  private void setThumbPosition(float position) {
    thumbPos = position;
    thumbX = toThumbLeft(thumbPos);
    invalidate();
  }

  private float toThumbLeft(float position) {
    return position - thumbWidth / 2;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    canvas.saveLayerAlpha(layerRect, alpha, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
        | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
        | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
    canvas.drawBitmap(trackBitmap, 0, verticalOffset, bitmapPaint);// 填充
    // SRC_IN keeps the mask only where the track already drew pixels; the mode is cleared before
    // the border and thumb so they draw normally.
    bitmapPaint.setXfermode(srcInMode);
    canvas.drawBitmap(maskBitmap, 0, verticalOffset, bitmapPaint);
    bitmapPaint.setXfermode(null);
    canvas.drawBitmap(borderBitmap, 0, verticalOffset, bitmapPaint);
    canvas.drawBitmap(currentBitmap, thumbX, verticalOffset, bitmapPaint);
    // Left shadow alpha grows with thumbX and the right one takes the rest, e.g. track 100 and
    // thumbX 25 give 127 and 128, and thumbX 0 gives 0 and 255.
    int alphaValue = (int) (maxAlpha * Math.abs(2 * (thumbX / trackWidth)));
    maskPaint.setAlpha(alphaValue);
    canvas.drawBitmap(shadowBitmap, srcLeft, dstLeft, maskPaint);
    maskPaint.setAlpha(maxAlpha - alphaValue);
    canvas.drawBitmap(shadowBitmap, srcRight, dstRight, maskPaint);
    canvas.restore();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Measure specs are ignored: the size is the track plus verticalOffset above and below, e.g.
    // track height 40 and offset 23 give 86.
    setMeasuredDimension((int) trackWidth, (int) (trackHeight + 2.0f * verticalOffset));
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    int action = event.getAction();
    float x = event.getX();
    float y = event.getY();
    float dx = Math.abs(x - downX);
    float dy = Math.abs(y - downY);
    switch (action) {
    case MotionEvent.ACTION_DOWN:
      disallowParentIntercept();
      downX = x;
      downY = y;
      currentBitmap = pressedBitmap;
      // The drag starts from the resting position of the current state, not from where the thumb
      // is drawn.
      pressStartPos = (checked ? checkedPos : uncheckedPos);
      draggedChecked = checked;
      break;
    case MotionEvent.ACTION_MOVE:
      float time = event.getEventTime() - event.getDownTime();
      // The thumb follows the finger's horizontal offset from the down point, clamped to the two
      // ends.
      float position = pressStartPos + event.getX() - downX;
      thumbPos = position;
      if (thumbPos <= uncheckedPos) {
        thumbPos = uncheckedPos;
      }
      if (thumbPos >= checkedPos) {
        thumbPos = checkedPos;
      }
      // offPos is minus half the travel, so the threshold is the midpoint, e.g. ends 20 and 80
      // give offPos -30 and threshold 50; a thumb at 51 counts as checked.
      float offPos = (uncheckedPos - checkedPos) / 2f;
      draggedChecked = thumbPos > (offPos + checkedPos);
      thumbX = toThumbLeft(thumbPos);
      break;
    case MotionEvent.ACTION_UP:
      currentBitmap = normalBitmap;
      time = event.getEventTime() - event.getDownTime();
      // a short touch without movement counts as a click
      if (dy < touchSlop && dx < touchSlop && time < clickTimeout) {
        // clickRunnable is created once and reused; if post cannot queue it, the click runs
        // directly.
        if (clickRunnable == null)
          clickRunnable = new PerformClickRunnable(this);
        if (!post(clickRunnable))
          performClick();
      } else {
        // A drag or long press animates toward the side the thumb ended nearer, which may be the
        // current state.
        animateBegin(draggedChecked);
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      currentBitmap = normalBitmap;
      // Cancel returns the thumb to the resting position of the current state.
      thumbPos = checked ? checkedPos : uncheckedPos;
      thumbX = toThumbLeft(thumbPos);
      break;
    }
    invalidate();
    // A disabled switch returns false, so it receives no further events of a gesture after the
    // down.
    return isEnabled();
  }

  @Override
  public boolean performClick() {
    // Clicks start an animation toward the other state instead of setting it directly.
    animateBegin(!checked);
    return true;
  }

  /**
   * Sets the checked state, moves the thumb and notifies the listeners.
   */
  @Override
  public void setChecked(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
      thumbPos = checked ? checkedPos : uncheckedPos;
      thumbX = toThumbLeft(thumbPos);
      invalidate();
      // A nested call from a listener still changes state and thumb but returns before notifying.
      if (notifying)
        return;
      notifying = true;
      if (checkedChangeListener != null) {
        checkedChangeListener.onCheckedChanged(this, this.checked);
      }
      if (internalCheckedListener != null) {
        internalCheckedListener.onCheckedChanged(this, this.checked);
      }
      notifying = false;
    }
    initState();
  }

  @Override
  public void setEnabled(boolean enabled) {
    // A disabled switch is drawn at half alpha, 255 / 2 = 127.
    alpha = enabled ? maxAlpha : maxAlpha / 2;
    super.setEnabled(enabled);
  }

  /**
   * Same state and thumb update as setChecked, with no listener calls.
   */
  public void setInitalCheck(boolean checked) {
    if (this.checked != checked) {
      this.checked = checked;
      thumbPos = checked ? checkedPos : uncheckedPos;
      thumbX = toThumbLeft(thumbPos);
      invalidate();
    }
  }

  @Override
  public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
    checkedChangeListener = listener;
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }
}
