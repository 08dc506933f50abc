/*
 * Animates a page-curl turn on an Android canvas, driven by touch through begin, move and end, or
 * started directly by turnPage. These calls move a state machine from Idle to Ready, then Drag,
 * then either the Ani or the OnClick state. Every corner position is passed to an anchor-specific
 * routine, which rebuilds the fold points, two clip paths and a matrix that rotates the
 * turned-back page onto the fold. draw renders that geometry, and during Ani it interpolates the
 * corner from the release point to a target on each frame, returning to Idle once the animation
 * completes. The caller must keep calling draw until the turn finishes, and must call resetStatus
 * to leave OnClick.
 */
package com.torsaza.framework.os.android.model.tool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.torsaza.framework.model.viewer.tool.ToolConstant;

public final class DragHelperOld {

	/**
	 * 翻页动作：无
	 */
	public final static int Action_None = 0;
	/**
	 * 向前翻页
	 */
	public final static int Action_Prev = 1;
	/**
	 * 向后翻页
	 */
	public final static int Action_Next = -1;

	/**
	 * 状态：空闲，无翻页拖动行为
	 */
	public final static int Status_Idle = 1;
	/**
	 * 状态：准备开始
	 */
	public final static int Status_Ready = 2;
	/**
	 * 状态：拖动中
	 */
	public final static int Status_Drag = 3;
	/**
	 * 状态：点击事件，本次行为只用于触发后续其它事件
	 */
	public final static int Status_OnClick = 4;
	/**
	 * 状态：动画中
	 */
	public final static int Status_Ani = 5;

	/**
	 * Used only to convert the atan results of the drag routines from radians to degrees.
	 */
	private final static double PI = 3.141592502593994;

	/**
	 * Records the view quadrant in which the press began; it selects the drag routine, the corner
	 * being folded and the end targets.
	 */
	private final static int Anchor_LeftTop = 1;
	private final static int Anchor_RightTop = 2;
	private final static int Anchor_LeftBottom = 3;
	private final static int Anchor_RightBottom = 4;

	private Matrix imgMatrix;
	private Paint paint;

	/**
	 * The three fold points. Index 0 is the dragged corner, index 1 is where the fold meets the
	 * left or right edge, and index 2 is where it meets the top or bottom edge. The initial value
	 * of -1 means no geometry has been built yet.
	 */
	private float[] px;
	private float[] py;
	/**
	 * imgClipPath is the flap that shows the back of the page, and imgRevClipPath is the part of
	 * the current page still lying flat. imgClipBound is non-null only when the fold has collapsed
	 * into a full-height vertical strip.
	 */
	private Path imgClipPath;
	private RectF imgClipBound;
	private Path imgRevClipPath;
	private int anchor;
	private int action;
	private int status;
	private float angle;

	private long aniStartTime;
	private Interpolator aniInterpolator;
	private float aniFromX;
	private float aniFromY;
	private float aniToX;
	private float aniToY;

	/**
	 * Masking with 0xFFFFFF sets alpha to 0 for both end stops. Masking with 0x80FFFFFF leaves
	 * alpha at 0x80 when the source alpha is 0x80 or above, so the band fades out on both sides.
	 */
	private int[] bgShadowColors;
	private int[] edgeShadowColors;

	private float lastX;
	private float lastY;
	private long pressTime;

	private ColorMatrixColorFilter filter;
	/**
	 * Set when the press starts in the middle third of the height; the drag routines then pin y to
	 * the top or bottom edge, giving a straight vertical fold.
	 */
	private boolean isLockMode;

	public DragHelperOld(boolean blackAndWhite) {
		imgMatrix = new Matrix();
		paint = new Paint();
		px = new float[] { -1f, -1f, -1f };
		py = new float[] { -1f, -1f, -1f };
		anchor = 0;
		action = Action_None;
		status = Status_Idle;
		angle = 0;
		aniStartTime = 0;
		aniInterpolator = null;
		aniFromX = 0;
		aniFromY = 0;
		aniToX = 0;
		aniToY = 0;
		bgShadowColors = new int[] { DragHelperConstant.ShadowColorBold & 0xFFFFFF,
				DragHelperConstant.ShadowColorBold & 0x80FFFFFF,
				DragHelperConstant.ShadowColorBold & 0xFFFFFF };
		edgeShadowColors = new int[] { DragHelperConstant.ShadowColorLight & 0xFFFFFF,
				DragHelperConstant.ShadowColorLight & 0x80FFFFFF,
				DragHelperConstant.ShadowColorLight & 0xFFFFFF };
		pressTime = 0;
		
		
		
		// Without black-and-white mode, the matrix adds a constant offset to red, green and blue
		// and leaves alpha unchanged; otherwise saturation is cut to 20%.
		ColorMatrix cm = new ColorMatrix();
		if(!blackAndWhite){
			cm.set( new float[] {
		        1, 0, 0, 0, 119,
		        0, 1, 0, 0, 119,
		        0, 0, 1, 0, 119,
		        0, 0, 0, 1, 0
			});
		}else{
			cm.setSaturation(0.2f);
		}
		filter = new ColorMatrixColorFilter(cm);
		isLockMode = false;
				
	}

	/**
	 * 是否空闲，可以开始一个新的拖动行为
	 * 
	 * @return
	 */
	public boolean isIdle() {
		return status == Status_Idle;
	}
	
	public int getStatus()
	{
		return status;
	}
	
	/**
	 * draw never leaves Status_OnClick, and begin refuses anything but idle, so after a click this
	 * must be called before another drag can start.
	 */
	public void resetStatus()
	{
		status = Status_Idle;
		action = Action_None;
	}

	public int getAction() {
		return action;
	}

	/**
	 * begin does not set pressTime. If this is never called, pressTime stays 0, the timeout test
	 * in inClickArea fails, and no press counts as a click.
	 */
	public void recordPressTime() {
		pressTime = System.currentTimeMillis();
	}

	/**
	 * 开始一个拖动行为
	 * 
	 * @param x
	 * @param y
	 * @param viewW
	 * @param viewH
	 * @return
	 */
	public boolean begin(float x, float y, int viewW, int viewH) {
		// A press that arrives during an animation or a pending click is rejected and leaves the
		// state unchanged.
		if (!isIdle()) {
			return false;
		}
		action = Action_None;
		status = Status_Ready;
		lastX = x;
		lastY = y;
		// Integer halves split the view into quadrants, and the left quadrants turn back while the
		// right ones turn forward. For example, in a 1080x1920 view a press at (300,1000) gives
		// LeftBottom and Action_Prev; since 640 <= 1000 <= 1280, lock mode is also on.
		if (x <= viewW / 2) {
			anchor = (y <= viewH / 2) ? Anchor_LeftTop : Anchor_LeftBottom;
		} else {
			anchor = (y <= viewH / 2) ? Anchor_RightTop : Anchor_RightBottom;
		}
		switch (anchor) {
		case Anchor_LeftTop:
			isLockMode = y >= (viewH / 3) && (y <= ((viewH / 3) * 2)) ? true
					: false;
			action = Action_Prev;
			break;
		case Anchor_LeftBottom:
			isLockMode = y >= (viewH / 3) && (y <= ((viewH / 3) * 2)) ? true
					: false;
			action = Action_Prev;
			break;
		case Anchor_RightTop:
			isLockMode = y >= (viewH / 3) && (y <= ((viewH / 3) * 2)) ? true
					: false;
			action = Action_Next;
			break;
		case Anchor_RightBottom:
			isLockMode = y >= (viewH / 3) && (y <= ((viewH / 3) * 2)) ? true
					: false;
			action = Action_Next;
			break;
		default:
			isLockMode = false;
			action = Action_None;
		}
		// Builds the geometry at once so the clip paths exist before any draw, though draw paints
		// nothing while the status is Ready.
		return dragImpl(x, y, viewW, viewH);
	}

	/**
	 * 移动
	 * 
	 * @param x
	 * @param y
	 * @param viewW
	 * @param viewH
	 * @return
	 */
	public boolean move(float x, float y, int viewW, int viewH) {
		// While Ready, a move stays a possible click until the finger leaves the slop or the
		// long-press time passes; only then does dragging start. Every other state returns false.
		switch (status) {
		case Status_Ready:
			if (!inClickArea(x, y, viewW, viewH)) {
				status = Status_Drag;
				return dragImpl(x, y, viewW, viewH);
			}
			break;
		case Status_Drag:
			return dragImpl(x, y, viewW, viewH);
		}
		return false;
	}

	/**
	 * 结束
	 * 
	 * @param x
	 * @param y
	 * @param viewW
	 * @param viewH
	 * @return
	 */
	public boolean end(float x, float y, int viewW, int viewH) {
		// Only Ready or Drag are handled here. A release from Drag is never a click, and any other
		// state returns false untouched.
		boolean isClick = false;
		switch (status) {
		case Status_Ready:
			isClick = inClickArea(x, y, viewW, viewH);
			break;
		case Status_Drag:
			isClick = false;
			break;
		default:
			return false;
		}
		lastX = lastY = -1f;
		pressTime = 0;
		boolean rollback = false;
		if (!isClick) {
			// The release point's squared distance to the anchor corner is compared with twice the
			// squared tolerance length, i.e. the squared diagonal of a square with that side. For
			// example, if maxBound times RollbackTolerance is 192, bound is 73728, so a release
			// within about 271 px of the corner rolls back.
			float maxBound = viewW > viewH ? viewW : viewH;
			float bound = maxBound * DragHelperConstant.RollbackTolerance;
			bound = bound * bound + bound * bound;
			float dist = 0;
			switch (anchor) {
			case Anchor_RightTop:
				dist = (x - viewW) * (x - viewW) + y * y;
				rollback = dist <= bound;
				break;
			case Anchor_LeftBottom:
				dist = x * x + (viewH - y) * (viewH - y);
				rollback = dist <= bound;
				break;
			case Anchor_LeftTop:
				dist = x * x + y * y;
				rollback = dist <= bound;
				break;
			case Anchor_RightBottom:
				dist = (x - viewW) * (x - viewW) + (viewH - y) * (viewH - y);
				rollback = dist <= bound;
				break;
			}
		}

		// The animation always starts from the release point and runs at constant speed.
		status = Status_Ani;
		aniFromX = x;
		aniFromY = y;
		aniStartTime = System.currentTimeMillis();
		aniInterpolator = new LinearInterpolator();

		// A click keeps the aniFrom values but sets no target; because draw ignores OnClick,
		// nothing animates.
		if (isClick) {
			// 点击事件
			status = Status_OnClick;
		} else {
			// In landscape the corner travels to the opposite corner on the same edge. In portrait
			// it shifts by a full width at the same height; for example, LeftTop released at
			// (200,300) in a 1080-wide view heads for (1280,300).
			if (!rollback) {
				// 完成翻页
				switch (anchor) {
				case Anchor_LeftTop:
					if (viewW > viewH) {
						aniToX = viewW;
						aniToY = 0;
					} else {
						aniToX = aniFromX + viewW;
						aniToY = aniFromY;
					}
					break;
				case Anchor_LeftBottom:
					if (viewW > viewH) {
						aniToX = viewW;
						aniToY = viewH;
					} else {
						aniToX = aniFromX + viewW;
						aniToY = aniFromY;
					}
					break;
				case Anchor_RightTop:
					if (viewW > viewH) {
						aniToX = 0;
						aniToY = 0;
					} else {
						aniToX = aniFromX - viewW;
						aniToY = aniFromY;
					}
					break;
				case Anchor_RightBottom:
					if (viewW > viewH) {
						aniToX = 0;
						aniToY = viewH;
					} else {
						aniToX = aniFromX - viewW;
						aniToY = aniFromY;
					}
					break;
				}
			} else {
				// 不完成翻页，回滚
				action = Action_None;
				switch (anchor) {
				case Anchor_LeftTop:
					if (aniFromY <= DragHelperConstant.EdgeTolerance) {
						aniToX = 0;
						aniToY = 0;
					} else {
						aniToX = aniToY = DragHelperConstant.EdgeTolerance + 1;
					}
					break;
				case Anchor_LeftBottom:
					if (aniFromY + DragHelperConstant.EdgeTolerance <= viewH) {
						aniToX = 
								DragHelperConstant.EdgeTolerance + 1;
						aniToY = viewH - DragHelperConstant.EdgeTolerance
								- 1;
					} else {
						aniToX = 0;
						aniToY = viewH;
					}
					break;
				case Anchor_RightTop:
					if (aniFromY <= DragHelperConstant.EdgeTolerance) {
						aniToX = viewW;
						aniToY = 0;
					} else {
						aniToX = viewW - DragHelperConstant.EdgeTolerance - 1;
						aniToY = DragHelperConstant.EdgeTolerance + 1;
					}
					break;
				case Anchor_RightBottom:
					if (aniFromY + DragHelperConstant.EdgeTolerance <= viewH) {
						aniToX = viewW - DragHelperConstant.EdgeTolerance - 1;
						aniToY = viewH - DragHelperConstant.EdgeTolerance - 1;
					} else {
						aniToX = viewW;
						aniToY = viewH;
					}
					break;
				}
			}
		}

		return true;
	}

	/**
	 * 判断坐标是否在点击区域
	 * 
	 * @param x
	 * @param y
	 * @param viewW
	 * @param viewH
	 * @return
	 */
	private boolean inClickArea(float x, float y, int viewW, int viewH) {
		// All three tests must hold: both moves stay within the touch slop of the press point, and
		// the elapsed time is within the long-press timeout.
		return Math.abs(lastX - x) <= ToolConstant.TOUCH_SLOP
				&& Math.abs(lastY - y) <= ToolConstant.TOUCH_SLOP
				&& System.currentTimeMillis() - pressTime <= ToolConstant.LONG_PRESS_TIMEOUT;
	}

	/**
	 * 翻页
	 * 
	 * @param action
	 *            向前翻或向后翻(Action_Prev, Action_Next)
	 * @param viewW
	 * @param viewH
	 */
	public void turnPage(int action, int viewW, int viewH) {
		// Starts an animation whatever the current status is. Prev starts near the top-left and
		// ends at viewW*(1+2*TurnPageOffX), past the right edge; Next mirrors this from the
		// bottom-right. Any other action value keeps the earlier targets and anchor.
		status = Status_Ani;
		aniStartTime = System.currentTimeMillis();
		aniInterpolator = new LinearInterpolator();

		this.action = action;

		switch (action) {
		case Action_Prev:
			aniFromX = viewW * DragHelperConstant.TurnPageOffX;
			aniFromY = viewH * DragHelperConstant.TurnPageOffY;
			aniToX = aniFromX + viewW * (1 + DragHelperConstant.TurnPageOffX);
			aniToY = (viewW > viewH ? 0 : aniFromY);
			anchor = Anchor_LeftTop;
			break;
		case Action_Next:
			aniFromX = viewW * (1 - DragHelperConstant.TurnPageOffX);
			aniFromY = viewH * (1 - DragHelperConstant.TurnPageOffY);
			aniToX = aniFromX - viewW * (1 + DragHelperConstant.TurnPageOffX);
			aniToY = (viewW > viewH ? viewH : aniFromY);
			anchor = Anchor_RightBottom;
			break;
		}
	}

	/**
	 * Returns false only when no anchor is set, since every drag routine returns true.
	 */
	private boolean dragImpl(float x, float y, int viewW, int viewH) {
		boolean ret = false;
		switch (anchor) {
		case Anchor_LeftTop:
			ret = dragLeftTop(x, y, viewW, viewH);
			break;
		case Anchor_LeftBottom:
			ret = dragLeftBottom(x, y, viewW, viewH);
			break;
		case Anchor_RightTop:
			ret = dragRightTop(x, y, viewW, viewH);
			break;
		case Anchor_RightBottom:
			ret = dragRightBottom(x, y, viewW, viewH);
			break;
		}
		if (!ret) {
			return false;
		}
		return true;
	}

	/**
	 * Drag renders the current geometry. Ani derives t from elapsed time over AniDuration, and any
	 * value outside 0 to 1 becomes 1. For example, halfway through the duration the corner is at
	 * the midpoint of from and to. When t reaches 1 the status becomes Idle, but action is kept so
	 * the caller can still read the result.
	 */
	public void draw(Canvas canvas, Bitmap bmp, Bitmap rawBmp, int viewW, int viewH) {
		boolean end = false;
		switch (status) {
		case Status_Drag:
			drawImpl(canvas, bmp,rawBmp, viewW, viewH);
			break;
		case Status_Ani:
			float t = (float) (System.currentTimeMillis() - aniStartTime)
					/ DragHelperConstant.AniDuration;
			if (t > 1 || t < 0) {
				t = 1;
			}
			t = aniInterpolator.getInterpolation(t);
			float x = aniFromX + (aniToX - aniFromX) * t;
			float y = aniFromY + (aniToY - aniFromY) * t;
			dragImpl(x, y, viewW, viewH);
			drawImpl(canvas, bmp,rawBmp, viewW, viewH);
			if (t >= 1f) {
				end = true;
			}
			break;
		}
		if (end) {
			status = Status_Idle;
		}
	}

	/**
	 * Layers are drawn in this order: rawBmp over the whole view, the back of the page clipped to
	 * the flap, bmp clipped to the flat part, then the shadows. The shared paint is reset between
	 * layers so that the filter and smoothing apply only to the flap.
	 */
	private void drawImpl(Canvas canvas, Bitmap bmp, Bitmap rawBmp, int viewW,
			int viewH) {
		RectF rectf = new RectF(0, 0, viewW, viewH);
		
		// The opening of the switch layout below reads as "Ready" in the field names.
		// Status_Ready, above.
		canvas.drawBitmap(rawBmp, null, rectf, paint);

		canvas.save();
		if(viewW < viewH) // portrait layout: apply the color filter
		{
			paint.setColorFilter(filter);
		}
		
		// Smoothing is enabled only during a finger drag; the end of this method switches
		// anti-aliasing off again, so animation frames draw without it.
		if (status == Status_Drag) {
			paint.setAntiAlias(true);
			paint.setDither(true);
			paint.setFilterBitmap(true);
		}
		
		canvas.clipPath(imgClipPath);
		// Uses <= while the filter test uses <, so a square view draws bmp with no color filter.
		if(viewW  <= viewH)
		{
			canvas.drawBitmap(bmp, imgMatrix, paint);
		}
		else
		{
			canvas.drawBitmap(rawBmp, imgMatrix, paint); // in landscape layout, draw the raw bitmap
		}
		
		paint.setColorFilter(null); 
		paint.setFilterBitmap(false);
		canvas.restore();

		canvas.save();
		canvas.clipPath(imgRevClipPath);
		canvas.drawBitmap(bmp, null, rectf, paint);
		canvas.restore();

		canvas.save();
		paint.setColor(0x00000000);
		paint.setStyle(Paint.Style.STROKE);
		boolean logicLeft = (anchor == Anchor_LeftTop || anchor == Anchor_LeftBottom);
		// 底层阴影
		canvas.clipPath(imgRevClipPath, Region.Op.DIFFERENCE);
		if (imgClipBound != null) {
			// In strip mode the shadow goes on the strip's outer side and is skipped when it would
			// lie within half a shadow width of either view edge.
			float x = (logicLeft ? imgClipBound.left : imgClipBound.right);
			if (x > (DragHelperConstant.ShadowWidthBold / 2)
					&& x < (viewW - DragHelperConstant.ShadowWidthBold / 2)) {
				drawShadow(canvas, x, viewH, x, 0, false);
			}
		} else {
			drawBgShadow(canvas);
		}
		// 边缘亮线
		canvas.clipPath(imgRevClipPath, Region.Op.REPLACE);
		if (imgClipBound != null) {
			float x = (logicLeft ? imgClipBound.right : imgClipBound.left);
			if (x > (DragHelperConstant.ShadowWidthLight / 2)
					&& x < (viewW - DragHelperConstant.ShadowWidthLight / 2)) {
				drawShadow(canvas, x, viewH, x, 0, true);
			}
		} else {
			// In triangle mode the light lines run along both sides of the flap that meet at the
			// dragged corner, while the bold shadow drawn just before runs along the fold line
			// from point 1 to point 2.
			drawShadow(canvas, px[0], py[0], px[1], py[1], true);
			drawShadow(canvas, px[2], py[2], px[0], py[0], true);
		}
		paint.setFilterBitmap(false);
		paint.setStrokeWidth(1);
		paint.clearShadowLayer();
		canvas.restore();

		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(false);
	}

	/**
	 * 绘制背景阴影
	 * 
	 * @param canvas
	 */
	private void drawBgShadow(Canvas canvas) {
		drawShadow(canvas, px[1], py[1], px[2], py[2], false);
	}

	/**
	 * 绘制阴影
	 * 
	 * @param canvas
	 * @param x1
	 * @param y1
	 * @param x2
	 * @param y2
	 * @param isEdge
	 */
	private void drawShadow(Canvas canvas, float x1, float y1, float x2,
			float y2, boolean isEdge) {
		// Paints a gradient band 2*width wide along the segment. A vertical segment is filled
		// directly, and its direction depends on the anchor side and on the edge flag.
		canvas.save();
		Rect rect;
		int mirror = 0;
		int width = isEdge ? DragHelperConstant.ShadowWidthLight : DragHelperConstant.ShadowWidthBold;
		if (x1 == x2) {
			// 水平方向
			mirror = (anchor == Anchor_LeftTop || anchor == Anchor_LeftBottom) ? 1
					: 0;
			if (isEdge) {
				mirror = mirror ^ 1;
			}
			rect = new Rect((int) (x2 - width), (int) y1, (int) (x2 + width),
					(int) y2);
			rect.sort();
			GradientDrawable drawable = new GradientDrawable(
					mirror == 0 ? GradientDrawable.Orientation.LEFT_RIGHT
							: GradientDrawable.Orientation.RIGHT_LEFT,
					isEdge ? edgeShadowColors : bgShadowColors);
			drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			drawable.setBounds(rect);
			drawable.draw(canvas);

		} else {
			// A slanted segment is drawn as an upright band of length dist above (x2,y2), then the
			// canvas is rotated about (x2,y2) to lay it along the segment. For example, for
			// (0,100) to (100,0), dist is about 141 and angle is -135, which turns the band's
			// upward direction toward (0,100).
			double dist = Math.sqrt((y1 - y2) * (y1 - y2) + (x1 - x2)
					* (x1 - x2));
			float angle = (float) -Math.toDegrees(Math.atan2(x2 - x1, y2 - y1));
			mirror = (anchor == Anchor_RightTop || anchor == Anchor_LeftBottom) ? 1
					: 0;
			rect = new Rect((int) (x2 - width), (int) y2,
					(int) (x2 + width), (int) (y2 - dist));
			rect.sort();
			GradientDrawable drawable = new GradientDrawable(
					mirror == 0 ? GradientDrawable.Orientation.LEFT_RIGHT
							: GradientDrawable.Orientation.RIGHT_LEFT,
					isEdge ? edgeShadowColors : bgShadowColors);
			drawable.setGradientType(GradientDrawable.LINEAR_GRADIENT);
			drawable.setBounds(rect);
			canvas.rotate(angle, x2, y2);
			drawable.draw(canvas);
		}
		canvas.restore();
	}

	/**
	 * The fold is the perpendicular bisector between corner (0,0) and the touch point. tx and ty
	 * are where it crosses the top and left edges; for example, a touch at (300,400) gives tx
	 * 416.7 and ty 312.5. Lock mode sets y to 0, which makes ty infinite, but the strip branch
	 * below handles that case.
	 */
	private boolean dragLeftTop(float x, float y, float viewW, float viewH) {
		float dist = 0;
		if (isLockMode) {
			y = 0;
		}
		dist = x * x + y * y;
		float tx = dist / (2 * x);
		float ty = dist / (2 * y);
		// When the fold would cross the top edge past viewW, the corner is moved onto the circle
		// of radius viewW about (viewW,0). This keeps the page from stretching, and the fold then
		// passes through that hinge.
		if (tx > viewW) {
			px[0] = x;
			py[0] = (float) Math.sqrt(2 * viewW * x - x * x);
			px[1] = 0;
			py[1] = (x * x + py[0] * py[0]) / (2 * py[0]);
			px[2] = viewW;
			py[2] = 0;
		} else {
			px[0] = x;
			py[0] = y;
			px[1] = 0;
			py[1] = ty;
			px[2] = tx;
			py[2] = 0;
		}
		dist = px[2] - px[0];
		dist /= py[2] - py[0];
		angle = (float) (-Math.atan(dist) / PI * 180);

		imgClipPath = new Path();
		if (y < DragHelperConstant.EdgeTolerance) {
			// The strip runs from x/2 to x, since a vertical fold lies halfway between the left
			// edge and the corner.
			imgClipBound = new RectF(x / 2, 0, x, viewH);
			imgClipPath.addRect(imgClipBound, Path.Direction.CW);
			py[0] = 0;
			angle = -90;
		} else {
			imgClipPath.moveTo(px[0], py[0]);
			imgClipPath.lineTo(px[1], py[1]);
			imgClipPath.lineTo(px[2], py[2]);
			imgClipPath.close();
			imgClipBound = null;
		}

		// This path is the whole view minus both the uncovered corner and the flap.
		imgRevClipPath = new Path();
		if (y < DragHelperConstant.EdgeTolerance) {
			imgRevClipPath.addRect(x, 0, viewW, viewH, Path.Direction.CW);
		} else {
			imgRevClipPath.moveTo(px[2], py[2]);
			imgRevClipPath.lineTo(px[0], py[0]);
			imgRevClipPath.lineTo(px[1], py[1]);
			imgRevClipPath.lineTo(0, viewH);
			imgRevClipPath.lineTo(viewW, viewH);
			imgRevClipPath.lineTo(viewW, 0);
			imgRevClipPath.close();
		}

		// In portrait the page is mirrored horizontally; in landscape it is shifted left by viewW.
		// Post-concatenation then rotates it about the origin and finally moves the origin to the
		// dragged corner.
		float[] data = new float[] { -1, 0, 0, 0, 1, 0, 0, 0, 1 };
		if(viewW <= viewH)
		{
			imgMatrix.setValues(data);
		}
		else
		{
			imgMatrix.reset();
			imgMatrix.postTranslate(-viewW, 0);
		}

		imgMatrix.postRotate(90 + angle);
		imgMatrix.postTranslate(px[0], py[0]);

		return true;
	}

	private boolean dragRightTop(float x, float y, float viewW, float viewH) {
		float dist = 0;
		if (isLockMode) {
			y = 0;
		}
		dist = viewW * viewW;
		// These are the same bisector formulas taken relative to corner (viewW,0). A negative tx,
		// meaning the fold would pass left of the page, pins the corner to the circle of radius
		// viewW about (0,0).
		float tx = ((x * x + y * y) - dist) / (2 * (x - viewW));
		float ty = ((viewW - x) * (viewW - x) + y * y) / 2 / y;

		if (tx < 0) {
			px[0] = x;
			py[0] = (float) Math.sqrt(dist - x * x);
			px[1] = viewW;
			py[1] = ((x - viewW) * (x - viewW) + py[0] * py[0]) / (2 * py[0]);
			px[2] = 0;
			py[2] = 0;
		} else {
			px[0] = x;
			py[0] = y;
			px[1] = viewW;
			py[1] = ty;
			px[2] = tx;
			py[2] = 0;
		}

		dist = px[2] - px[0];
		dist /= py[2] - py[0];
		angle = (float) -(Math.atan(dist) / PI * 180);

		imgClipPath = new Path();
		if (y < DragHelperConstant.EdgeTolerance) {
			imgClipBound = new RectF(x, 0, (x + viewW) / 2, viewH);
			imgClipPath.addRect(imgClipBound, Path.Direction.CW);
			py[0] = 0;
			angle = 90;
		} else {
			imgClipPath.moveTo(px[0], py[0]);
			imgClipPath.lineTo(px[1], py[1]);
			imgClipPath.lineTo(px[2], py[2]);
			imgClipPath.close();
			imgClipBound = null;
		}

		imgRevClipPath = new Path();
		if (y < DragHelperConstant.EdgeTolerance) {
			imgRevClipPath.addRect(0, 0, x, viewH, Path.Direction.CW);
		} else {
			imgRevClipPath.moveTo(px[2], py[2]);
			imgRevClipPath.lineTo(px[0], py[0]);
			imgRevClipPath.lineTo(px[1], py[1]);
			imgRevClipPath.lineTo(viewW, viewH);
			imgRevClipPath.lineTo(0, viewH);
			imgRevClipPath.lineTo(0, 0);
			imgRevClipPath.close();
		}

		float[] data;
		if(viewW <= viewH)
		{
			// Mirrors about the vertical line x = viewW/2, so the page's right edge lands on the
			// origin before rotation.
			data = new float[]{ -1, 0, viewW, 0, 1, 0, 0, 0, 1 };
			imgMatrix.setValues(data);
		}
		else
		{
			imgMatrix.reset();
		}
		imgMatrix.postRotate(-90 + angle);
		imgMatrix.postTranslate(px[0], py[0]);

		return true;
	}

	private boolean dragLeftBottom(float x, float y, float viewW, float viewH) {
		float dist = 0;
		if (isLockMode) {
			y = viewH;
		}
		// Corner (0,viewH) is used. ty solves for the point on the left edge that is equidistant
		// from the corner and the touch point: (x²+y²-viewH²)/(2(y-viewH)).
		dist = x * x + (y - viewH) * (y - viewH);
		float tx = dist / (2 * x);
		dist = x * x + y * y - viewH * viewH;
		float ty = dist / (2 * (y - viewH));

		if (tx > viewW) {
			px[0] = x;
			// The quadratic for a corner on the circle of radius viewW about (viewW,viewH) is
			// solved here. Choosing the smaller root keeps the corner above the bottom edge, and
			// the absolute value keeps the square-root argument non-negative.
			float a = -2 * viewH;
			dist = 4 * (x * x + viewH * viewH - viewW * 2 * x);
			dist = Math.abs(a * a - dist);
			py[0] = (-a - (float) Math.sqrt(dist)) / 2;
			px[1] = 0;
			py[1] = (x * x + py[0] * py[0] - viewH * viewH)
					/ (2 * (py[0] - viewH));
			px[2] = viewW;
			py[2] = viewH;
		} else {
			px[0] = x;
			py[0] = y;
			px[1] = 0;
			py[1] = ty;
			px[2] = tx;
			py[2] = viewH;
		}

		dist = px[2] - px[0];
		dist /= py[2] - py[0];
		angle = (float) (Math.atan(dist) / PI * 180);

		imgClipPath = new Path();
		// clip第一坐标大，取左半边
		if (y >= viewH - DragHelperConstant.EdgeTolerance) {
			imgClipBound = new RectF(x / 2, 0, x, viewH);
			imgClipPath.addRect(imgClipBound, Path.Direction.CW);
			py[0] = viewH;
			angle = -90;
		} else {
			imgClipPath.moveTo(px[0], py[0]);
			imgClipPath.lineTo(px[1], py[1]);
			imgClipPath.lineTo(px[2], py[2]);
			imgClipPath.close();
			imgClipBound = null;
		}

		imgRevClipPath = new Path();
		// clip第一坐标大，取左半边
		if (y >= viewH - DragHelperConstant.EdgeTolerance) {
			imgRevClipPath.addRect(x, 0, viewW, viewH, Path.Direction.CW);
		} else {
			imgRevClipPath = new Path();
			imgRevClipPath.moveTo(px[2], py[2]);
			imgRevClipPath.lineTo(px[0], py[0]);
			imgRevClipPath.lineTo(px[1], py[1]);
			imgRevClipPath.lineTo(0, 0);
			imgRevClipPath.lineTo(viewW, 0);
			imgRevClipPath.lineTo(viewW, viewH);
			imgRevClipPath.close();
		}

		float[] data;
		if(viewW <= viewH)
		{
			// Both variants shift up by viewH so the bottom edge sits on the origin; only portrait
			// also mirrors horizontally.
			data = new float[] { -1, 0, 0, 0, 1, -viewH, 0, 0, 1 };
			imgMatrix.setValues(data);
		}
		else
		{
			data = new float[] { 1, 0, -viewW, 0, 1, -viewH, 0, 0, 1 };
			imgMatrix.setValues(data);
		}
		
		imgMatrix.postRotate(-90 - angle);
		imgMatrix.postTranslate(px[0], py[0]);

		return true;
	}

	private boolean dragRightBottom(float x, float y, float viewW, float viewH) {
		float dist = 0;
		if (isLockMode) {
			y = viewH;
		}
		// Corner (viewW,viewH) is used. A negative tx pins the corner to the circle of radius
		// viewW about (0,viewH), which comes from the quadratic py²-2*viewH*py+x²+viewH²-viewW² =
		// 0.
		dist = x * x + (viewH - y) * (viewH - y) - viewW * viewW;
		float tx = dist / (2 * (x - viewW));
		dist = (viewW - x) * (viewW - x) + y * y - viewH * viewH;
		float ty = dist / (2 * (y - viewH));

		if (tx < 0) {
			px[0] = x;
			float a = -2 * viewH;
			dist = 4 * (x * x + viewH * viewH - viewW * viewW);
			dist = Math.abs(a * a - dist);
			py[0] = (-a - (float) Math.sqrt(dist)) / 2;
			px[1] = viewW;
			py[1] = (viewH * viewH - (viewW - x) * (viewW - x) - py[0] * py[0])
					/ (2 * (viewH - py[0]));
			px[2] = 0;
			py[2] = viewH;
		} else {
			px[0] = x;
			py[0] = y;
			px[1] = viewW;
			py[1] = ty;
			px[2] = tx;
			py[2] = viewH;
		}

		dist = px[2] - px[0];
		dist /= py[2] - py[0];
		angle = (float) (Math.atan(dist) / PI * 180);

		imgClipPath = new Path();
		if (y >= viewH - DragHelperConstant.EdgeTolerance) {
			imgClipBound = new RectF(x, 0, (x + viewW) / 2, viewH);
			imgClipPath.addRect(imgClipBound, Path.Direction.CW);
			py[0] = viewH;
			angle = 90;
		} else {
			imgClipPath.moveTo(px[0], py[0]);
			imgClipPath.lineTo(px[1], py[1]);
			imgClipPath.lineTo(px[2], py[2]);
			imgClipPath.close();
			imgClipBound = null;
		}

		imgRevClipPath = new Path();
		if (y >= viewH - DragHelperConstant.EdgeTolerance) {
			imgRevClipPath.addRect(0, 0, x, viewH, Path.Direction.CW);
		} else {
			imgRevClipPath.moveTo(px[2], py[2]);
			imgRevClipPath.lineTo(px[0], py[0]);
			imgRevClipPath.lineTo(px[1], py[1]);
			imgRevClipPath.lineTo(viewW, 0);
			imgRevClipPath.lineTo(0, 0);
			imgRevClipPath.lineTo(0, viewH);
			imgRevClipPath.close();
		}

		float[] data;
		if(viewW <= viewH)
		{
			// Mirrors about x = viewW/2 and shifts up by viewH in portrait; landscape only shifts
			// up, then the rotation is 90-angle.
			data = new float[]{ -1, 0, viewW, 0, 1, -viewH, 0, 0, 1 };
			imgMatrix.setValues(data); 
		}
		else
		{
			imgMatrix.reset();
			imgMatrix.postTranslate (0, -viewH);
		}
		
		imgMatrix.postRotate(90 - angle);
		imgMatrix.postTranslate(px[0], py[0]);

		return true;
	}
}
