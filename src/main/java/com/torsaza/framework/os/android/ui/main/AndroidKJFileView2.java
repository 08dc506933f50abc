/*
 * A custom Android View that hosts a document viewer: it paints the viewer's content, sends key
 * and touch input to it, and plays bitmap page-turn animations. onActived binds a viewer by
 * attaching a listener and making this view its owner, and unbinds it again. Nearly every other
 * method dereferences viewer, so activation must come first. While animator is set, draw hands
 * each frame to the viewer and onDraw skips normal painting. The animator is cleared once it
 * reports stopped, or by stopFlipAnimation or deactivation.
 */
package com.torsaza.framework.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.torsaza.framework.model.file.FileInfo;
import com.torsaza.framework.model.file.InnerFileInfo;
import com.torsaza.framework.model.file.KJFileUrl;
import com.torsaza.framework.model.file.format.pic.IKJPicFile;
import com.torsaza.framework.model.viewer.DocumentRenderFactory;
import com.torsaza.framework.model.viewer.IKJViewerEventListener;
import com.torsaza.framework.model.viewer.IKJViewerHost;
import com.torsaza.framework.model.viewer.IPicDocument;
import com.torsaza.framework.model.viewer.KJViewer;
import com.torsaza.framework.model.viewer.Rect;
import com.torsaza.framework.model.viewer.config.AnimationFX;
import com.torsaza.framework.os.android.model.AndroidKJViewer;
import com.torsaza.framework.os.android.model.AndroidKJViewerEventListener;
import com.torsaza.framework.os.android.model.AndroidPicDocumentRender;
import com.torsaza.framework.os.android.model.AndroidTextDocumentRender;
import com.torsaza.framework.os.android.util.StringUtil;
import com.torsaza.framework.hd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView2 extends View implements IKJViewerHost {

	/**
	 * These match the platform's MotionEvent masking values. ACTION_MASK (0xFF) keeps the low byte
	 * of an action and drops the pointer-index bits, so a second finger's down action 0x105
	 * becomes 5, ACTION_POINTER_DOWN.
	 */
	private static final int ACTION_MASK = 255;
	private static final int ACTION_POINTER_DOWN = 5;
	private static final int ACTION_POINTER_UP = 6;

	public AndroidKJFileView2(Context context) {
		super(context);
		initUI();
	}

	public AndroidKJFileView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	protected AndroidKJViewer viewer = null;
	protected AndroidBmpAnimator animator = null;
	protected IKJViewerEventListener viewerEventListener = null;

	/**
	 * Both constructors run this, so every new view registers the text render for document type 1
	 * and the picture render for type 3 again. getTitle handles these same two types.
	 */
	private final void initUI() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		DocumentRenderFactory.registerRender(1, new AndroidTextDocumentRender());
		DocumentRenderFactory.registerRender(3, new AndroidPicDocumentRender());
	}

	@Override
	public void resetKJViewerEnv() {
		if (viewer != null)
			viewer.changeViewBkg(this, false);
	}

	protected AndroidDisplay disp = new AndroidDisplay();

	/**
	 * While an animation runs, super.draw is skipped completely, so neither the background nor
	 * onDraw runs. The animator is dropped after the first frame in which it reports that it has
	 * stopped.
	 */
	@Override
	public void draw(Canvas canvas) {
		if (this.animator == null)
			super.draw(canvas);
		else {
			viewer.bmpAnimatorDraw(this, canvas, animator);
			if (animator.isStop())
				animator = null;
		}
	}

	private Rect dirtyArea = new Rect();
	private Method getXMethod = null;
	private Method getYMethod = null;
	private Method getPointCountMethod = null;

	private android.graphics.Rect _dirtyRc = new android.graphics.Rect();

	@Override
	protected void onDraw(Canvas canvas) {

		if (animator != null) // 翻页有动画在播放，不需要在下面做刷新画面了
			return;

		// If the canvas reports no clip bounds, the viewer gets a null dirty rect, which it treats
		// as the whole view. Otherwise the clip rectangle is copied into the reused dirtyArea.
		if (!canvas.getClipBounds(_dirtyRc))
			viewer.setDirtyRect(null);
		else {
			dirtyArea.init(_dirtyRc.left, _dirtyRc.top, _dirtyRc.right,
					_dirtyRc.bottom);
			viewer.setDirtyRect(dirtyArea);
		}
		disp.init(this, canvas);
		viewer.draw(disp);
	}

	@Override
	public void refresh(boolean force, com.torsaza.framework.model.viewer.Rect area) {
		// Invalidation happens only on the main thread; calls from any other thread do nothing.
		// The force flag is not used.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if (area == null)
				invalidate();
			else
				invalidate(area.left, area.top, area.right, area.bottom);
		}
	}

	@Override
	public void onActived(KJViewer sender, boolean actived) {
		// On deactivation the animation is stopped and the listener and owner are removed from the
		// sender. The viewer field itself keeps its old reference.
		if (actived) {
			viewer = (AndroidKJViewer) sender;
			viewerEventListener = new AndroidKJViewerEventListener(viewer);
			viewer.addListener(viewerEventListener);
			viewer.setOwner(this);
			resetKJViewerEnv();
		} else {
			if (animator != null) {
				animator.stop();
				animator = null;
			}
			if (viewerEventListener != null) {
				sender.removeListener(viewerEventListener);
				viewerEventListener = null;
			}
			sender.setOwner(null);
		}
	}

	/**
	 * Performs the real action behind an animation. Ids 109, 123 and 124 redraw the background,
	 * 116 turns to the next page and 117 to the previous one. Ids 105, 106 and 120 do nothing
	 * here.
	 */
	private final void onAction(int animationId) {
		switch (animationId) {
		case 109:
		case 123:
		case 124:
			viewer.changeViewBkg(this, false);
			break;

		case 116:
			// In a non-normal mode on a type 1 document with drag-page mode on, normal mode is
			// restored before the page turns.
			if (!viewer.isNormalMode()
					&& viewer.getDocType() == 1)
				if (viewer.setting.txtSetting.isDragPageMode())
					viewer.setNormalMode();
			viewer.doc.nextPage();
			break;
		case 117:
			if (!viewer.isNormalMode()
					&& viewer.getDocType() == 1)
				if (viewer.setting.txtSetting.isDragPageMode())
					viewer.setNormalMode();
			viewer.doc.prevPage();
			break;
		}
	}

	@Override
	public boolean aniRefresh(int animationId, Object ani) {
		boolean result = false;

		switch (animationId) {
		case 105:
		case 106:
		case 109:
		case 120:
		case 116:
		case 117:
		case 123:
		case 124:
			if ((animationId == 116)
					|| (animationId == 117))
				viewer.turnPageSoundPlay(); // 翻页提示音
			if (viewer.isOpen() && viewer.getActiveView() == this) {
				if (animator != null)
					result = true;
				else {
					AnimationFX fx = viewer.getAnimationFX(animationId);
					if (fx != null && fx.isEnableFX()) {
						// For 105, 106, 109, 123 and 124 the source frame is the screen saved
						// earlier in lastScreen, which is cleared once taken. For the other ids a
						// new screenshot is taken before the action.
						Bitmap src = viewer.lastScreen;
						if ((animationId != 105)
								&& (animationId != 106)
								&& (animationId != 109)
								&& (animationId != 123)
								&& (animationId != 124)) {
							src = viewer
									.createScreenShots(this);
						} else {
							viewer.lastScreen = null;
						}
						if (src != null) {
							onAction(animationId); // 先备份上一屏，再执行动作并播放动画
							Bitmap dst = viewer
									.createScreenShots(this);
							animator = viewer
									.createBmpAnimator(src, dst, fx);
							// If no animator can be built, the view is simply invalidated to show
							// the new state without animation.
							if (animator != null) {
								animator.start(this);
							} else
								invalidate();

							result = true;
						}
					}
				}
			}
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 30 in memory, then writes the bytes to the path. An
	 * Error during compression is swallowed, and the bytes written so far are still used. It
	 * returns the path, or null if the bitmap is null or the write fails.
	 */
	private String storeImageToFile(String sdCardFilePath, Bitmap bm) {
		if (bm == null)
			return null;
		File file = new File(sdCardFilePath);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			bm.compress(Bitmap.CompressFormat.JPEG, 30, b);
		} catch (Error e) {
		}
		byte[] buffer = b.toByteArray();
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			raf.write(buffer);
		} catch (Exception e) {
			return null;
		}
		try {
			b.close();
			raf.close();
		} catch (IOException e) {
		}
		return sdCardFilePath;
	}

	@Override
	public void stopFlipAnimation() {
		if (animator != null) {
			animator.stop();
			animator = null;
			// A forced full refresh lets onDraw resume normal painting once the animator is gone.
			refresh(true, null);
		}
	}

	private boolean keyMenuPressed = false;

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Records whether the latest key down was MENU, so onKeyUp opens the menu only after a
		// MENU press that started on this view.
		keyMenuPressed = keyCode == KeyEvent.KEYCODE_MENU;
		// BACK during auto-scroll only leaves auto-scroll and is consumed, so it never reaches the
		// viewer or the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && viewer.isAutoScrollMode()) {
			viewer.setNormalMode();
			return true;
		}
		if (viewer.onKeyDown(keyCode)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, final KeyEvent event) {
		if (viewer.onKeyUp(keyCode)) {
			return true;
		}
		if ((keyCode == KeyEvent.KEYCODE_MENU) && keyMenuPressed) {
			if (viewer.isOpen()) {
				// Context info is cleared before the menu is shown, but only while a document is
				// open.
				viewer.doc.setContextInfo(null);
			}
			viewer.showOptionsMenu(13);
			keyMenuPressed = false;
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (viewer.isOpen()) {
			final int action = e.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				viewer.onPointDown(0, (int) e.getX(), (int) e.getY());
				return true;
			}
			if (action == MotionEvent.ACTION_UP) {
				viewer.onPointUp(0, (int) e.getX(), (int) e.getY());
				return true;
			}

			// Handle touch events for pointer 2; the pointer count is only
			// taken over when all coordinates could be read
			int x0 = -1, y0 = -1, x = -1, y = -1;
			// getX(int), getY(int) and getPointerCount are looked up by reflection and kept in
			// fields, so each lookup happens once per view. If any step throws, pointerCount stays
			// 1 and the event is handled as single-touch.
			Integer pointerCount = 1;
			try {
				if (getXMethod == null)
					getXMethod = MotionEvent.class.getMethod("getX", int.class);
				if (getYMethod == null)
					getYMethod = MotionEvent.class.getMethod("getY", int.class);
				if (getPointCountMethod == null)
					getPointCountMethod = MotionEvent.class
							.getMethod("getPointerCount");

				Integer count = (Integer) getPointCountMethod.invoke(e);
				if (count > 1) {
					x0 = (int) ((Float) getXMethod.invoke(e, 0)).floatValue();
					y0 = (int) ((Float) getYMethod.invoke(e, 0)).floatValue();
					x = (int) ((Float) getXMethod.invoke(e, 1)).floatValue();
					y = (int) ((Float) getYMethod.invoke(e, 1)).floatValue();
				}
				pointerCount = count;
			} catch (Exception ex) {
			}
			// Masking removes the pointer index, so 0x105 and 0x5 both land in
			// ACTION_POINTER_DOWN.
			switch (action & ACTION_MASK) {
			case ACTION_POINTER_DOWN:
				if (pointerCount > 1)
					viewer.onPoint2Down(0, x0, y0, x, y);
				return true;
			case ACTION_POINTER_UP:
				if (pointerCount > 1)
					viewer.onPoint2Up(0, x0, y0, x, y);
				return true;
			// A move goes to onPointMove when one pointer is present, and to onPoint2Move with
			// both pointers' coordinates when there are two or more.
			case MotionEvent.ACTION_MOVE:
				if (pointerCount < 2)
					viewer.onPointMove(0, (int) e.getX(), (int) e.getY());
				else
					viewer.onPoint2Move(0, x0, y0, x, y);
				return true;
			}
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			viewer.setFullScreen(!viewer.setting.isFullScreenMode());
		}
		return super.onTouchEvent(e);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only in auto-scroll mode: while the window is hidden the viewer is blocked, and when it
		// shows again it is unblocked and refreshed.
		if (viewer.setting.txtSetting.isAutoScrollMode()
				) {
			if (visibility == View.VISIBLE) {
				viewer.setBlockMode(false);
				viewer.refresh(false, null);
			} else {
				viewer.setBlockMode(true);
			}
		}
	}

	/**
	 * Assumes the view was created with an Activity context; any other context causes a
	 * ClassCastException.
	 */
	public final Activity getActivity() {
		return (Activity) getContext();
	}

	@Override
	public String getTitle() {
		// Starts with the document's file name. Any Exception or Error during the per-type
		// handling is swallowed, and whatever title was set up to that point is returned.
		String title = null;

		if (viewer.isOpen()) {
			KJFileUrl url = KJFileUrl.parse((String) viewer.doc.getFullPath());
			title = FileInfo.getFileName(url.filePath);
			try {
				switch (viewer.getDocType()) {
				case 1:
					if (url.isCompositeFile()) {
						// EPUB2 and KOT titles come from the chapter whose inner path matches the
						// open inner file, ignoring case. Inner files are searched when there is
						// no chapter list.
						if (viewer.isFormat("EPUB2")
								|| viewer
										.isFormat("KOT")) {
							InnerFileInfo fi = viewer.doc
									.getCurOpenInnerFile();
							List<InnerFileInfo> inners = viewer.doc
									.getCompositeFileChapters();
							if (inners == null || inners.isEmpty()) {
								inners = viewer.doc.getInnerFiles();
							}
							if (inners != null) {
								for (InnerFileInfo item : inners) {
									if (item != null
											&& !StringUtil
													.isEmpty(item.innerFilePath)
											&& item.innerFilePath
													.equalsIgnoreCase(fi.innerFilePath)) {
										title = item.title;
										break;
									}
								}
							}
						} else if (viewer.isChmFormat()) { // chm类型的电子书保持文件名作为标题
						} else
							title = FileInfo.getFileName(url.innerFilePath);
					}
					break;
				case 3:
					if (url.isCompositeFile()) {
						IPicDocument pd = (IPicDocument) viewer.doc;
						IKJPicFile pf = pd.getIKJPicFile();
						// A composite picture file shows its position one-based, for example
						// curPos 0 of 12 pictures gives "name (1/12)".
						title = FileInfo.getFileName(url.filePath) + " ("
								+ (pd.getCurPos() + 1L) + "/" + pf.getPicCount()
								+ ")";
					}
					break;
				default:
					break;
				}
			} catch (Exception ex) {
			} catch (Error e) {
			}
		} else
			title = getActivity().getString(R.string.app_name);

		return title;
	}

	@Override
	public boolean onViewerCmd(int cmdId) {
		boolean result = false;

		return result;
	}
}
