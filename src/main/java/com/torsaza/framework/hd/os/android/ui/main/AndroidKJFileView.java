/*
 * Renders a reader page on a SurfaceView and passes keys, touches and paging commands to an
 * AndroidBookModel that bindModel attaches. A paging command captures a source bitmap, applies the
 * navigation, renders the target and runs a PageAnimation. While an animation runs, paintCanvas
 * draws only its frames; when it finishes, paintCanvas clears it and asks the model to repaint.
 * The invalidate overloads do not use View invalidation: they post message 1 to an
 * InvalidateHandler, and repaint reaches them only from the main thread. Most methods dereference
 * model, so bindModel with attach true must run before input or drawing reaches this view.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torsaza.framework.hd.R;
import com.torsaza.framework.hd.core.common.ChapterEntry;
import com.torsaza.framework.hd.core.common.FileLocation;
import com.torsaza.framework.hd.core.common.PathUtil;
import com.torsaza.framework.hd.core.common.format.comic.ComicArchive;
import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.core.reader.ComicSource;
import com.torsaza.framework.hd.core.reader.DirtyRect;
import com.torsaza.framework.hd.core.reader.ModelListener;
import com.torsaza.framework.hd.core.reader.ProviderRegistry;
import com.torsaza.framework.hd.core.reader.ReaderView;
import com.torsaza.framework.hd.core.reader.animation.AnimationSpec;
import com.torsaza.framework.hd.os.android.model.AndroidBookModel;
import com.torsaza.framework.hd.os.android.model.AndroidViewModelListener;
import com.torsaza.framework.hd.os.android.model.ComicFileProvider;
import com.torsaza.framework.hd.os.android.model.TextFileProvider;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.lang.reflect.Method;
import java.util.List;

public class AndroidKJFileView extends SurfaceView implements
		SurfaceHolder.Callback, ReaderView {
	protected AndroidBookModel model = null;
	/**
	 * Non-null only while a page-turn animation runs; handleCommand refuses to start another while
	 * it is set, and paintCanvas clears it on the frame where it finishes.
	 */
	protected PageAnimation animation = null;
	/**
	 * Listener this view added to the model on attach, kept so the same instance can be removed on
	 * detach.
	 */
	protected ModelListener viewCallback = null;
	protected PageDrawer pageDrawer = new PageDrawer();
	/** 页面内容显示的区域 */
	private DirtyRect dirtyRect = new DirtyRect();

	/**
	 * True only when the most recent key press was MENU, since any other key resets it; onKeyUp
	 * runs the menu action only in that case.
	 */
	private boolean menuKeyDown = false;

	/**
	 * Drawn first in each paintCanvas call in place of the View background; when null, the surface
	 * is cleared to transparent instead.
	 */
	private Drawable background;

	/**
	 * Reused buffer for the canvas clip, copied into dirtyRect before it is handed to the model.
	 */
	private Rect clipBounds = new Rect();
	/**
	 * 使用此Handler进行View的刷新操作 *
	 */
	Handler handler = new InvalidateHandler(this);

	Rect tempRect = new Rect();

	/**
	 * 使用SurfaceView渲染
	 */
	private void paintRegion(Rect dirtyRect) {
		// Locks the whole surface when dirtyRect is null, otherwise only that region, then paints
		// and posts it in one pass.
		Canvas canvas;
		if (dirtyRect == null) {
			canvas = getHolder().lockCanvas();
		} else {
			canvas = getHolder().lockCanvas(dirtyRect);
		}
		// lockCanvas returns null when the surface is not available; then nothing is painted or
		// posted.
		if (canvas != null) {
			paintCanvas(canvas);
			getHolder().unlockCanvasAndPost(canvas);
		}
	}

	public AndroidKJFileView(Context context) {
		super(context);
		initView();
	}

	public AndroidKJFileView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Being focusable in touch mode lets key events reach onKeyDown and onKeyUp. Each construction
	 * registers the text and comic providers under keys 1 and 3, and then listens for surface
	 * changes.
	 */
	private final void initView() {
		setFocusable(true);
		setFocusableInTouchMode(true);

		ProviderRegistry.register(1, new TextFileProvider());
		ProviderRegistry.register(3, new ComicFileProvider());
		// 设置SurfaceHolder监听回调
		getHolder().addCallback(this);
	}

	/**
	 * Applies a paging command after handleCommand has captured the source bitmap: 109, 123 and
	 * 124 re-render the view, 116 moves to the next chapter and 117 to the previous one, and any
	 * other code changes nothing. Before a chapter move, the panel is hidden only when it is not
	 * pinned, the file type is 1 and auto-hide is on.
	 */
	private final void handleNavKey(int keyCode) {
		switch (keyCode) {
		case 109:
		case 123:
		case 124:
			model.refreshView(this, false);
			break;
		case 116:
			if (!model.isPanelPinned()) {
				if (model.getFileType() == 1
						&& model.settings.readerSettings.isAutoHidePanel()) {
					model.hidePanel();
				}
			}
			model.document.nextChapter();
			break;
		case 117:
			if (!model.isPanelPinned()) {
				if (model.getFileType() == 1
						&& model.settings.readerSettings.isAutoHidePanel()) {
					model.hidePanel();
				}
			}
			model.document.previousChapter();
			break;
		default:
			break;
		}
	}

	public final Activity getActivity() {
		return (Activity) getContext();
	}

	protected void paintCanvas(Canvas canvas) {
		// The whole locked region is painted over, because a locked surface canvas is not
		// guaranteed to keep its earlier content.
		if (background != null) {
			background.draw(canvas);
		} else {
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		}
		// While an animation runs, only its frame is drawn and the method returns. On the frame
		// where it finishes, the field is cleared, a repaint is requested and the static page is
		// drawn in the same call.
		if (animation != null) {
			model.drawAnimation(this, canvas, animation);
			if (animation.isFinished()) {
				animation = null;
				model.requestRepaint(true, null);
			} else {
				return;
			}
		}
		if (animation == null) {
			// getClipBounds returns false for an empty clip, and the model then gets null;
			// otherwise it gets the clip copied into the shared dirtyRect.
			if (!canvas.getClipBounds(clipBounds)) {
				model.setDirtyRect(null);
			} else {
				dirtyRect
						.set(clipBounds.left, clipBounds.top, clipBounds.right,
								clipBounds.bottom);
				model.setDirtyRect(dirtyRect);
			}
			// pageDrawer must be prepared with this canvas before drawPage draws through it.
			pageDrawer.prepare(this, canvas);
			model.drawPage(pageDrawer);
		}
	}

	/**
	 * 将此内容绑定至用户视图
	 */

	@Override
	public void bindModel(BookModel model, boolean attach) {
		// Attach casts the model to AndroidBookModel and stores it, registers a new listener, sets
		// this view on the model, and then refreshes the content.
		if (attach) {
			this.model = (AndroidBookModel) model;
			viewCallback = new AndroidViewModelListener(this.model);
			model.addListener(viewCallback);
			model.setView(this);
			refreshContent();
		} else {
			// Detach stops any running animation and removes only the listener this view added; it
			// acts on the passed model, and this.model stays set.
			if (animation != null) {
				animation.stop();
				animation = null;
			}
			if (viewCallback != null) {
				model.removeListener(viewCallback);
				viewCallback = null;
			}
			model.setView(null);
		}
	}

	@Override
	public void repaint(boolean triggerPaging, DirtyRect rect) {
		// Acts only on the main thread; calls from other threads return without queuing a redraw,
		// and triggerPaging is not read.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if (rect == null) {
				invalidate();
			} else {
				invalidate(rect.left, rect.top, rect.right, rect.bottom);
			}
		}
	}

	@Override
	public boolean canHandle(int command) {
		return false;
	}

	/**
	 * 处理动画的番页
	 */
	@Override
	public boolean handleCommand(int command, Object param) {
		// Only the listed codes can animate. 116 and 117 notify the model of a chapter change
		// before any other check, even when no animation follows.
		switch (command) {
		case 105:
		case 106:
		case 109:
		case 116:
		case 117:
		case 120:
		case 123:
		case 124:
			if (command == 116 || command == 117) {
				model.beforeChapterChange();
			}
			// Nothing happens unless a document is open and this is the model's active view; while
			// an animation runs, the command is consumed without effect.
			if (model.isOpened() && model.getActiveView() == this) {
				if (animation == null) {
					AnimationSpec spec = model.getPageAnimationSpec(command);
					if (spec != null && spec.isEnabled()) {
						// The source must be the page before navigation. For 105, 106, 109, 123
						// and 124 it is the model's cachedPage, which is taken and cleared; for
						// 116, 117 and 120 the current page is rendered now.
						Bitmap source = model.cachedPage;
						switch (command) {
						case 105:
						case 106:
						case 109:
						case 123:
						case 124:
							model.cachedPage = null;
							break;

						default:
							source = model.renderPage(this);
							break;
						}
						// A null source returns false with no navigation applied.
						if (source != null) {
							int delta = command;
							handleNavKey(delta);
							// Rendered after handleNavKey, so it shows the page the command moved
							// to; without an animation a plain redraw shows it.
							Bitmap target = model.renderPage(this);
							animation = model.createAnimation(source, target, spec);
							if (animation != null) {
								animation.start(this);
							} else {
								invalidate();
							}
							return true;
						}
					}
				} else {
					return true;
				}
			}
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 停止所有的动画操作 *
	 */
	@Override
	public void stopAnimation() {
		// Repaints only when an animation was actually stopped, so the static page replaces its
		// last frame.
		if (animation != null) {
			animation.stop();
			animation = null;
			repaint(true, null);
		}
	}

	@Override
	public void refreshContent() {
		if (model != null)
			model.refreshView(this, false);
	}

	/**
	 * 获取内容标题 *
	 */
	@Override
	public String getTitle() {
		String title = null;
		// Starts from the file name of the document path and refines it by file type; any
		// Exception or Error in the switch is swallowed, and the title keeps the value it had
		// reached.
		if (model.isOpened()) {
			FileLocation fileInfo = FileLocation.parse((String) model.document
					.getPath());
			title = PathUtil.getFileName(fileInfo.path);
			try {
				switch (model.getFileType()) {
				default:
					break;
				case 1:
					// For EPUB2 or KOT, the current chapter's path is matched case-insensitively
					// against the navigation chapters, falling back to all chapters when that list
					// is null or empty; with no match the file name stays. Other formats use the
					// entry's file name unless the model has its own title.
					if (fileInfo.hasEntry()) {
						if (model.isFormat("EPUB2")
								|| model.isFormat("KOT")) {
							ChapterEntry chp = model.document.getCurrentChapter();
							List<ChapterEntry> chapters = model.document
									.getNavChapters();
							if (null == chapters || chapters.isEmpty()) {
								chapters = model.document.getChapters();
							}
							if (null != chapters) {
								for (ChapterEntry entry : chapters) {
									if (null != entry
											&& !StringUtil.isEmpty(entry.path)
											&& entry.path
													.equalsIgnoreCase(chp.path)) {
										title = entry.title;
										break;
									}
								}
							}
						} else if (!model.hasOwnTitle()) {
							title = PathUtil.getFileName(fileInfo.entryPath);
						}
					}
					break;
				case 3:
					if (fileInfo.hasEntry()) {
						ComicSource comicSource = (ComicSource) model.document;
						ComicArchive root = comicSource.getArchive();
						// A one-based page counter: current index 4 in a 20-page archive gives
						// "book.cbz (5/20)".
						title = PathUtil.getFileName(fileInfo.path) + " ("
								+ (comicSource.getCurrentIndex() + 1L) + "/" + root.getPageCount()
								+ ")";
					}
					break;
				}
			} catch (Exception e) {
			} catch (Error e) {
			}
		} else {
			// Until a document is open, the localized opening string is shown.
			title = getActivity().getString(
					R.string.opening);
		}
		return title;
	}
	/**
	 * 标议此View当前可以进行重绘 *
	 */
	@Override
	public void invalidate() {
		// Posts message 1 with no rectangle, asking for a full redraw; nothing is posted while the
		// handler is null.
		if (handler != null) {
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	public void invalidate(int l, int t, int r, int b) {
		if (handler != null) {
			// Copies the bounds into a new Rect carried as the message object, because the handler
			// processes it later.
			Rect dirtyRect = new Rect(l, t, r, b);
			handler.sendMessage(handler.obtainMessage(
					1, dirtyRect));
		}
	}

	@Override
	public void invalidate(Rect dirtyRect) {
		if (handler != null) {
			// The caller's Rect travels by reference in the message, so changing it before the
			// message is handled changes the redrawn area.
			handler.sendMessage(handler.obtainMessage(
					1, dirtyRect));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 记住按下了MENU键
		menuKeyDown = keyCode == KeyEvent.KEYCODE_MENU;
		// Back with the panel visible only hides the panel and consumes the key; otherwise the
		// model gets the key first, and default handling runs only if the model declines it.
		if (keyCode == KeyEvent.KEYCODE_BACK && model.isPanelVisible()) {
			// 收起界面
			model.hidePanel();
		} else if (!model.handleKeyDown(keyCode)) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The model sees the key first. MENU runs action 13 only if its press was also seen here,
		// clearing any text selection when a document is open.
		if (!model.handleKeyUp(keyCode)) {
			if (keyCode == KeyEvent.KEYCODE_MENU && menuKeyDown) {
				// 弹出菜单
				if (model.isOpened()) {
					model.document.setSelection(null);
				}
				model.executeAction(13);
				menuKeyDown = false;
			} else {
				return super.onKeyUp(keyCode, event);
			}
		}
		return true;
	}

	@Override
	protected void onLayout(boolean isChanged, int left, int top, int right,
			int bottom) {
		super.onLayout(isChanged, left, top, right, bottom);
		// Keeps the custom background at 0,0 with the view's size whenever the layout changes.
		if (isChanged && background != null) {
			background.setBounds(0, 0, right - left, bottom - top);
		}
	}

	/**
	 * Reflective handles for the indexed getX and getY and for getPointerCount, looked up on the
	 * first event that is not a plain down or up and reused after that.
	 */
	private Method getXMethod, getYMethod, getPointerCountMethod;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (model.isOpened()) { // 如果文件打开成功则允许相应拖屏、点击事件
			// The raw action is compared here, so only plain down and up match directly; pointer
			// events that carry an index in the upper bits fall to the default branch.
			int act = event.getAction();
			switch (act) {
			case MotionEvent.ACTION_DOWN:
				model.touchDown(0, (int) event.getX(), (int) event.getY());
				result = true;
				break;
			case MotionEvent.ACTION_UP: {
				int x = (int) event.getX();
				int y = (int) event.getY();
				model.touchUp(0, x, y);
			}
				result = true;
				break;
			default:
				// Any reflection failure resets count to 1, so the event is treated as
				// single-pointer and the multi-touch calls, which would get the -1 defaults, are
				// skipped.
				Integer count = 1;
				int x2d = -1, y2d = -1, x1d = -1, y1d = -1;
				try {

					if (getXMethod == null) {
						getXMethod = MotionEvent.class.getMethod("getX",
								new Class[] { int.class });
					}
					if (getYMethod == null) {
						getYMethod = MotionEvent.class.getMethod("getY",
								new Class[] { int.class });
					}
					if (getPointerCountMethod == null) {
						getPointerCountMethod = MotionEvent.class
								.getMethod("getPointerCount");
					}

					count = (Integer) getPointerCountMethod.invoke(event);
					// Pointer 0 goes into x2d and y2d, pointer 1 into x1d and y1d; further
					// pointers are not read.
					if (count > 1) {
						// 得到双指轨迹坐标点
						x2d = (int) ((Float) getXMethod.invoke(event, 0))
								.floatValue();
						y2d = (int) ((Float) getYMethod.invoke(event, 0))
								.floatValue();
						x1d = (int) ((Float) getXMethod.invoke(event, 1))
								.floatValue();
						y1d = (int) ((Float) getYMethod.invoke(event, 1))
								.floatValue();
					}
				} catch (Exception nm) {
					count = 1;
				}
				// Masking with 255 drops the pointer index: 0x105 (second pointer down) becomes 5,
				// ACTION_POINTER_DOWN.
				switch (act & 255) { // 区分单点点击/事件，或者多点事件
				case MotionEvent.ACTION_MOVE:
					if (count < 2) {
						model.touchMove(0, (int) event.getX(), (int) event.getY());
					} else {
						model.multiTouchMove(0, x2d, y2d, x1d, y1d);
					}
					result = true;
					break;
				case MotionEvent.ACTION_POINTER_DOWN:
					if (count > 1) {
						model.multiTouchDown(0, x2d, y2d, x1d, y1d);
					}
					result = true;
					break;
				case MotionEvent.ACTION_POINTER_UP:
					if (count > 1) {
						model.multiTouchUp(0, x2d, y2d, x1d, y1d);
					}
					result = true;
					break;
				}
				break;
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// Before a document is open, a touch release shows the toolbar when not full-screen
			// and hides it when full-screen.
			model.setToolbarVisible(!model.settings.isFullScreen());
		}
		// Events not consumed above go to the standard View handling.
		if (!result)
			result = super.onTouchEvent(event);
		return result;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent ev) {
		return super.onTrackballEvent(ev);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		// Only with the pause-in-background setting on: becoming visible resumes the model and
		// repaints, and any other visibility pauses it.
		if (model.settings.readerSettings.isPauseInBackground()) {
			if (visibility == View.VISIBLE) {
				model.setPaused(false);
				model.requestRepaint(false, null);
			} else {
				model.setPaused(true);
			}
		}
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		// Stores the drawable for paintCanvas instead of passing it to super; the measured size is
		// zero before the first measure, and onLayout resizes the bounds when the layout changes.
		background = d;
		if (background != null) {
			background.setBounds(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// A size or format change redraws the whole surface through the handler.
		repaint(false, null);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

}
