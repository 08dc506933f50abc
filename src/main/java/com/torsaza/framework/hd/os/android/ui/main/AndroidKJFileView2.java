/*
 * Shows a reader page as a plain View and passes keys, touches and paging commands to an
 * AndroidBookModel that bindModel attaches. A paging command captures a source bitmap, applies the
 * navigation, renders the target and starts a PageAnimation. While that animation is set, draw
 * renders only its frame and skips normal View drawing, onDraw included. After it finishes and is
 * cleared, onDraw hands the clip rectangle and a prepared PageDrawer to the model. Redraws use
 * standard View invalidation, and repaint requests them only on the main thread.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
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

public class AndroidKJFileView2 extends View implements ReaderView {
	protected AndroidBookModel model = null;

	/**
	 * Non-null only while a page-turn animation runs; draw shows it instead of the page, and
	 * handleCommand consumes paging commands while it is set.
	 */
	protected PageAnimation animation = null;

	/**
	 * Listener added on attach and kept so that detach removes the same instance.
	 */
	protected ModelListener viewCallback = null;

	protected PageDrawer pageDrawer = new PageDrawer();

	private DirtyRect dirtyRect = new DirtyRect();

	/**
	 * True only when the latest key press was MENU; onKeyUp checks it before running the menu
	 * action.
	 */
	private boolean menuKeyDown = false;

	private Boolean hasPendingAnimation = null;

	/**
	 * Reused buffer for the canvas clip bounds, copied into dirtyRect for the model.
	 */
	private Rect clipBounds = new Rect();

	public AndroidKJFileView2(Context context) {
		super(context);
		initView();
	}

	public AndroidKJFileView2(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Focusable in touch mode so key events arrive here; each construction registers the text and
	 * comic providers under keys 1 and 3.
	 */
	private final void initView() {
		setFocusable(true);
		setFocusableInTouchMode(true);
		ProviderRegistry.register(1, new TextFileProvider());
		ProviderRegistry.register(3, new ComicFileProvider());
	}

	/**
	 * Called after the source frame is captured: 109, 123 and 124 refresh the view, 116 and 117
	 * change chapter forward or back, and other codes change nothing. A chapter move hides the
	 * panel first only if it is unpinned, the file type is 1 and auto-hide is on.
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

	@Override
	public void bindModel(BookModel model, boolean attach) {
		// Attach requires an AndroidBookModel, registers a new listener, sets this view and
		// refreshes. Detach stops any animation, removes that listener and clears the view on the
		// passed model.
		if (attach) {
			this.model = (AndroidBookModel) model;
			viewCallback = new AndroidViewModelListener(this.model);
			model.addListener(viewCallback);
			model.setView(this);
			refreshContent();
		} else {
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
		// On the main thread this invalidates the whole view or only rect; from other threads
		// nothing is requested.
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

	@Override
	public boolean handleCommand(int command, Object param) {
		switch (command) {
		case 105:
		case 106:
		case 109:
		case 116:
		case 117:
		case 120:
		case 123:
		case 124:
			// Chapter commands 116 and 117 notify the model before the open and active-view
			// checks, even if no animation follows.
			if (command == 116 || command == 117) {
				model.beforeChapterChange();
			}
			if (model.isOpened() && model.getActiveView() == this) {
				if (animation == null) {
					AnimationSpec spec = model.getPageAnimationSpec(command);
					if (spec != null && spec.isEnabled()) {
						// The source is the pre-navigation page: the cleared cachedPage for 105,
						// 106, 109, 123 and 124, a fresh render for 116, 117 and 120. A null
						// source returns false with nothing navigated.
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
						if (source != null) {
							int delta = command;
							handleNavKey(delta);
							// Rendered after handleNavKey, so it is the destination page; if no
							// animation is created, a plain invalidate shows it.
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

	@Override
	public void draw(Canvas canvas) {
		// With an animation set, super.draw is skipped, so neither the background nor onDraw runs.
		// The frame where it finishes clears the field without requesting a redraw, and onDraw
		// shows the page on a later draw.
		if (animation == null) {
			super.draw(canvas);
		} else {
			model.drawAnimation(this, canvas, animation);
			if (animation.isFinished()) {
				animation = null;
			}
		}
	}

	@Override
	public void stopAnimation() {
		// Repaints only if an animation was actually stopped.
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

	@Override
	public String getTitle() {

		String title = null;
		// Begins with the document's file name and refines it by file type; an Exception or Error
		// inside the switch is swallowed, leaving the value reached so far.
		if (model.isOpened()) {
			FileLocation fileInfo = FileLocation.parse((String) model.document
					.getPath());

			
			title = PathUtil.getFileName(fileInfo.path);
			try {
				switch (model.getFileType()) {
				default:
					break;
				case 1:
					// EPUB2 and KOT look up the current chapter's path, ignoring case, in the
					// navigation chapters or, when those are null or empty, in all chapters. Other
					// formats take the entry's file name unless the model supplies its own title.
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
						// Index 4 of a 20-page archive gives "book.cbz (5/20)".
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
			title = getActivity().getString(
					R.string.opening);
		}
		return title;

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skipped while animating; otherwise the model gets the clip, or null when it is empty,
		// and draws through a pageDrawer prepared with this canvas.
		if (animation == null) {
			if (!canvas.getClipBounds(clipBounds)) {
				model.setDirtyRect(null);
			} else {
				dirtyRect
						.set(clipBounds.left, clipBounds.top, clipBounds.right,
								clipBounds.bottom);
				model.setDirtyRect(dirtyRect);
			}
			pageDrawer.prepare(this, canvas);
			model.drawPage(pageDrawer);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 记住按下了MENU键
		menuKeyDown = keyCode == KeyEvent.KEYCODE_MENU;
		// Back with the panel shown only hides the panel; other keys go to the model, and
		// unhandled ones fall back to View handling.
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
		// MENU runs action 13 only when its press was recorded here and the model declined the
		// release; any selection is cleared first when a document is open.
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

	/**
	 * Reflective handles for the indexed getX and getY and for getPointerCount, resolved once and
	 * reused on later events.
	 */
	private Method getXMethod, getYMethod, getPointerCountMethod;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (model.isOpened()) { // 如果文件打开成功则允许相应拖屏、点击事件
			int act = event.getAction();
			// Only an unmasked plain down or up matches here; every other action, including
			// indexed pointer events, takes the default branch.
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
				// If reflection fails, count falls back to 1, so coordinates stay -1 and only
				// single-pointer handling runs.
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

					// Pointer 0 fills x2d and y2d, pointer 1 fills x1d and y1d; extra pointers are
					// not read.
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

				// act & 255 removes the pointer index, so 0x106 (second pointer up) becomes 6,
				// ACTION_POINTER_UP.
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
			// With no document open, releasing a touch makes the toolbar visible exactly when
			// full-screen mode is off.
			model.setToolbarVisible(!model.settings.isFullScreen());
		}
		// Anything unconsumed goes to the standard View handling.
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
		// Applies only when pause-in-background is enabled: visible resumes and repaints, and any
		// other state pauses.
		if (model.settings.readerSettings.isPauseInBackground()) {
			if (visibility == View.VISIBLE) {
				model.setPaused(false);
				model.requestRepaint(false, null);
			} else {
				model.setPaused(true);
			}
		}
	}
}
