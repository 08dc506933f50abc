/*
 * Hosts the reader screen: three stacked content views (the paged file view, an HTML view and an
 * EPUB view) sit under a caption bar, tab menu, tip bar, search frame and floating panel, and all
 * of them share one AndroidBookModel. The constructor builds the views, binds the model to the
 * HTML and file views, sets a fixed 320x480 viewport and posts InitReaderTask to run 100 ms later.
 * onLayout then replaces the viewport with the frame's real size. switchView picks which content
 * view is visible and bound to the model based on the format, and rebuildMenus regenerates the tab
 * menu to match. A separate tip TextView lives in its own WindowManager window; showTip creates it
 * lazily and a delayed task hides it.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torsaza.framework.hd.core.format.remote.data.AccountInfo;
import com.torsaza.framework.hd.core.format.remote.data.ChapterContent;
import com.torsaza.framework.hd.core.format.remote.document.BookChapterDocument;
import com.torsaza.framework.hd.core.reader.AppHolder;
import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.core.reader.DirtyRect;
import com.torsaza.framework.hd.core.reader.ModelListener;
import com.torsaza.framework.hd.core.reader.setting.ReaderSettings;
import com.torsaza.framework.hd.os.android.model.AndroidBookModel;
import com.torsaza.framework.hd.os.android.model.ApplicationInfo;
import com.torsaza.framework.hd.os.android.model.KotNavigator;
import com.torsaza.framework.hd.os.android.net.util.AccountManager;
import com.torsaza.framework.hd.os.android.net.util.ChapterDownloader;
import com.torsaza.framework.hd.os.android.ui.activity.BitmapUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.BottomTipBar;
import com.torsaza.framework.hd.os.android.ui.uicontrols.CaptionBar2;
import com.torsaza.framework.hd.os.android.ui.uicontrols.CaptionBarListener;
import com.torsaza.framework.hd.os.android.ui.uicontrols.FloatingPanel;
import com.torsaza.framework.hd.os.android.ui.uicontrols.TabMenu;
import com.torsaza.framework.hd.os.android.util.StringUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Children are drawn in the order initViews adds them, so the content views sit at the bottom,
 * fileView draws above htmlView and epubView, and the bars, search frame and floating panel lie on
 * top.
 */
public class AndroidKJFileViewFrame extends FrameLayout {
	protected CaptionBar2 captionBar;
	protected TabMenu tabMenu;
	protected BottomTipBar bottomTipBar;
	protected AndroidKJFileViewSearchFrame searchFrame;
	protected FloatingPanel floatingPanel;

	/**
	 * The one model every view and the search frame work against; it is created with this frame
	 * before any constructor code runs.
	 */
	protected AndroidBookModel readerModel = new AndroidBookModel(this);

	protected AndroidKJFileView fileView;
	protected AndroidKJFileHtmlView htmlView;
	protected AndroidEpubView epubView;

	/**
	 * The value 400 holds only until initViews replaces it with the platform medium animation
	 * time; resumeReading uses it as the delay before ShowPageTask.
	 */
	int animDuration = 400;
	String filePath = null;
	/**
	 * Bound to the looper of the thread that builds the frame; it runs InitReaderTask,
	 * ShowPageTask and AutoHideTipTask.
	 */
	Handler handler = new Handler();
	private boolean firstShow = true;

	public AndroidKJFileViewFrame(Context context, String filePath) {
		super(context);
		this.filePath = filePath;

		initViews(context);
	}

	private void initViews(Context context) {
		// Resolved first so later steps that post animations or delays see the system value.
		animDuration = context.getResources().getInteger(
				android.R.integer.config_mediumAnimTime);

		epubView = new AndroidEpubView(context);
		// epubView starts GONE and takes no layout space, while htmlView is INVISIBLE and stays
		// measured; switchView uses the same split when it toggles them.
		epubView.setVisibility(View.GONE);
		// -1 in both dimensions is MATCH_PARENT, so each content view fills the frame; the bars
		// further down use -2 (WRAP_CONTENT) for height.
		addView(epubView, new FrameLayout.LayoutParams(-1, -1));

		htmlView = new AndroidKJFileHtmlView(context);
		htmlView.setVisibility(View.INVISIBLE);
		addView(htmlView, new FrameLayout.LayoutParams(-1, -1));

		fileView = new AndroidKJFileView(context);
		addView(fileView, new FrameLayout.LayoutParams(-1, -1));

		captionBar = new CaptionBar2(context);
		captionBar.setVisibility(View.GONE);
		captionBar.setOnEventListener(captionListener);
		addView(captionBar, new FrameLayout.LayoutParams(-1, -2));

		tabMenu = new TabMenu(context);
		tabMenu.setVisibility(View.GONE);
		tabMenu.setOwner(getClass().getName());
		// Menus are built from whatever format the model reports at construction; switchView calls
		// rebuildMenus again once the view changes.
		rebuildMenus();
		tabMenu.setOnClickListener(new TabMenuClickListener(this));
		addView(tabMenu, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));

		bottomTipBar = new BottomTipBar(context);
		bottomTipBar.setVisibility(View.GONE);
		// Gravity 80 equals Gravity.BOTTOM, the same gravity the tab menu uses, so both pin to the
		// bottom edge.
		addView(bottomTipBar, new FrameLayout.LayoutParams(-1, -2, 80));

		searchFrame = new AndroidKJFileViewSearchFrame(context);
		searchFrame.setVisibility(View.GONE);
		addView(searchFrame, new FrameLayout.LayoutParams(-1, -1, 80));

		floatingPanel = new FloatingPanel(context);
		floatingPanel.setVisibility(View.INVISIBLE);
		addView(floatingPanel, new FrameLayout.LayoutParams(-1, -1));

		// htmlView is bound first and fileView second; fileView is also the only content view left
		// visible above.
		readerModel.setView(htmlView);
		readerModel.setView(fileView);
		readerModel.setModelListener(readerListener);

		initReader();

		// If the model already starts in full-screen state, both bars are hidden from the start.
		if (readerModel.state.isFullScreen()) {
			updateToolbarState(false);
		}

		updateProgress();

		// The if has an empty body, so onFrameCreated is called only for its side effects, and
		// only when a controller is set.
		if (ApplicationInfo.mainController == null
				|| ApplicationInfo.mainController.onFrameCreated(context, this))
			;
	}

	/**
	 * Static forwarder that lets other classes in this package reach the private
	 * setOverlayVisible.
	 */
	static void access$2700(AndroidKJFileViewFrame frame, boolean visible) {
		frame.setOverlayVisible(visible);
	}

	// Menu Setup

	private void addMenuItem(List itemIds, List iconIds, List textIds,
			int itemId) {
		// Keeps the three lists parallel: each call appends exactly one entry to each, so index i
		// in all three describes the same menu item, with the icon and text looked up by item id.
		itemIds.add(itemId);
		iconIds.add(BitmapUtil.getMenuIcon(itemId));
		textIds.add(BitmapUtil.getMenuText(itemId));
	}

	/**
	 * true shows both the tab menu and the caption bar and false hides both, each call passing the
	 * bar its own animation resource.
	 */
	private final void updateToolbarState(boolean menuOpened) {
		if (!menuOpened) {
			tabMenu.hideMenu(2130968597);
			captionBar.hideBar(2130968583);
		} else {
			tabMenu.showMenu(2130968596);
			captionBar.showBar(2130968582);
		}
	}

	private TextView tipView;
	private WindowManager windowManager;

	/**
	 * The tip goes into a separate application window through WindowManager, not into this frame,
	 * so it floats over the whole activity; FLAG_NOT_FOCUSABLE and FLAG_NOT_TOUCHABLE let keys and
	 * touches pass through to the reader.
	 */
	private void createTipView(int gravity) {
		LayoutInflater inflate = (LayoutInflater) getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		tipView = (TextView) inflate.inflate(2130903138, null);
		tipView.setVisibility(View.INVISIBLE);

		windowManager = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
						| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);
		// A gravity of 0 keeps the window's default placement.
		if (gravity != 0)
			layoutParams.gravity = gravity;
		windowManager.addView(tipView, layoutParams);
	}

	/**
	 * Static forwarder that lets other classes in this package reach the private
	 * updateToolbarState.
	 */
	static void access$3300(AndroidKJFileViewFrame frame, boolean menuOpened) {
		frame.updateToolbarState(menuOpened);
	}

	private final void setOverlayVisible(boolean menuOpened) {

	}

	/**
	 * The frame must be created with an Activity context; any other context makes this cast throw
	 * ClassCastException.
	 */
	final Activity getActivity() {
		return ((Activity) getContext());
	}

	private void initReader() {
		readerModel.setActivity(getActivity());
		// The viewport stays 320x480 until onLayout reports a real size and updateViewport resets
		// it.
		readerModel.setViewport(new DirtyRect(0, 0, 320, 480));
		// InitReaderTask runs on the handler's looper 100 ms after construction rather than inside
		// the constructor.
		handler.postDelayed(new InitReaderTask(this), 100);
	}

	final void updateProgress() {
		// Does nothing when called off the main thread, and on the main thread only while the
		// caption bar is visible.
		if (Looper.getMainLooper().equals(Looper.myLooper())) {
			if (captionBar.getVisibility() == View.VISIBLE) {
				// KOT shows caption children 2 and 3 without setting any percent text.
				if (readerModel.isFormat("KOT")) {
					captionBar.setChildVisibility(2, View.VISIBLE);
					captionBar.setChildVisibility(3, View.VISIBLE);
				} else {
					if (readerModel.isFormat("CHM")) {
						captionBar.setChildVisibility(4, View.VISIBLE);
						captionBar.setChildVisibility(2, View.VISIBLE);
						String prcent = "";
						if (readerModel.isDocumentOpen()) {
							prcent = readerModel.state.progress.getPercentText();
						}

						captionBar.setPrcent(prcent);
					} else {
						if (readerModel.getFormat() == 4
								|| readerModel.getFormat() == 2) {
							captionBar.setChildVisibility(4, View.VISIBLE);
							captionBar.setChildVisibility(2, View.VISIBLE);
							String prcent = "";
							if (readerModel.getFormat() == 4) {
								// For format 4 the percent comes from the reader's own progress
								// fraction: 0.4567 becomes 45.67, which "#.#" formats as "45.7%",
								// and 0.5 becomes "50%" because the pattern drops the trailing
								// zero.
								float persent = readerModel.reader
										.getProgress() * 100;
								prcent = new java.text.DecimalFormat("#.#")
										.format(persent) + "%";
							} else {
								if (readerModel.isDocumentOpen()) {
									prcent = readerModel.state.progress.getPercentText();
								}
							}
							captionBar.setPrcent(prcent);
						} else if (readerModel.getFormat() == 3) {
							// For format 3, child 4 is hidden, and child 2 and the percent are
							// only updated when the text is non-empty.
							String prcent = "";
							if (readerModel.isDocumentOpen()) {
								prcent = readerModel.state.progress.getPercentText();
							}
							captionBar.setChildVisibility(4, View.GONE);
							if (!StringUtil.isEmpty(prcent)) {
								captionBar.setChildVisibility(2, View.VISIBLE);
								captionBar.setPrcent(prcent);
							}
						} else {
							// Any other format sets a percent only when the model does not support
							// command 140.
							if (!readerModel.isCommandSupported(140)) {
								captionBar.setChildVisibility(4, View.VISIBLE);
								captionBar.setChildVisibility(2, View.VISIBLE);
								String prcent = "";
								if (readerModel.isDocumentOpen()) {
									prcent = readerModel.state.progress.getPercentText();
								}

								captionBar.setPrcent(prcent);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener and
	 * readerListener already exist when initViews wires them up.
	 */
	protected CaptionBarListener captionListener = new CaptionListenerImpl(this);

	protected ModelListener readerListener = new ReaderEventHandler(this);

	/**
	 * A tip stays up 2000 ms after the latest showTip call.
	 */
	private int tipDuration = 2000;
	private Handler tipHandler = new Handler();
	private Runnable hideTipTask = new HideTipTask(this);

	/**
	 * Removes the tip window at once; the next showTip creates a new one.
	 */
	final void dismissTip() {
		removeTipView();
	}

	private void removeTipView() {
		// The null check makes removal safe to repeat, and clearing the field lets showTip create
		// the window again.
		if (tipView != null) {
			windowManager.removeView(tipView);
			tipView = null;
		}
	}

	/**
	 * Only KOT books page by key here; a new KotNavigator wraps the model on every call. Returning
	 * true marks the key as consumed, while false leaves it to the caller.
	 */
	private boolean handleKeyNext() {
		if (readerModel.isFormat("KOT")) {
			KotNavigator navigator = new KotNavigator(readerModel);
			navigator.next();
			return true;
		}
		return false;
	}

	private boolean handleKeyPrev() {
		if (readerModel.isFormat("KOT")) {
			KotNavigator navigator = new KotNavigator(readerModel);
			navigator.previous();
			return true;
		}
		return false;
	}

	// Accessors

	public BookModel getReaderModel() {
		return readerModel;
	}

	// EVENT HANDLERS

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		searchFrame.onActivityResult(requestCode, resultCode, data);
		readerModel.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * position sets the window gravity only when the window is first created; later calls reuse
	 * the window and ignore position.
	 */
	public void showTip(String tip, int position) {
		if (tipView == null) {
			createTipView(position);
		}

		if (tipView != null) {
			tipView.setText(tip);
			// Calling again restarts the countdown: calls at t=0 and t=1500 ms hide the tip at
			// 3500 ms.
			tipHandler.removeCallbacks(hideTipTask);
			tipHandler.postDelayed(hideTipTask, tipDuration);
			if (tipView.getVisibility() != View.VISIBLE)
				tipView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Key codes other than the three listed return false.
	 */
	public boolean handleKey(int keyCode) {
		boolean handled = false;
		switch (keyCode) {
		case 121:
			handled = handleKeyNext();
			break;
		case 122:
			handled = handleKeyPrev();
			break;
		case 162:
			handled = requestChapterDownload();
			break;
		default:
			break;
		}
		return handled;
	}

	// Accessors

	public FloatingPanel getFloatingPanel() {
		return floatingPanel;
	}

	public void resumeReading() {
		int bookMode = readerModel.getFormat();
		if (readerModel != null && searchFrame != null
				&& (bookMode == 1 || bookMode == 4)) {
			// Formats 1 and 4 only. A busy model blocks this unless the format is 4. Outside full
			// screen, the method enters it and shows the page after the animation delay; already
			// in full screen, it opens the search frame.
			if (!(readerModel.isBusy() && bookMode != 4)) {
				if (!readerModel.state.isFullScreen()) {
					readerModel.setFullScreen(true);
					handler.postDelayed(new ShowPageTask(this), animDuration);
				} else {
					searchFrame.open(readerModel);
				}
			}
		}
	}

	public void clearTip() {
		removeTipView();
	}

	/**
	 * Builds up to four tabs. The third tab is skipped for formats 2 and 3, and the same three
	 * lists are cleared and refilled for each tab.
	 */
	public void rebuildMenus() {
		int menuIds[] = null;
		ArrayList itemIds = new ArrayList();
		ArrayList iconList = new ArrayList();
		ArrayList textList = new ArrayList();
		tabMenu.clearTabs();
		switch (readerModel.getFormat()) {
		case 2:
			menuIds = new int[] { 133, 143, 119, 118, 111, 104 };

			// For format 2, item 139 is appended before the loop, so when supported it comes first
			// in the tab.
			if (readerModel.isCommandSupported(139)) {
				addMenuItem(itemIds, iconList, textList, 139);
			}
			break;

		case 3:
			menuIds = new int[] { 133, 119, 136, 174, 129, 176, 108, 130 };
			break;

		case 4:
			menuIds = new int[] { 144, 133, 112, 143, 119, 118, 111 };
			break;

		default:
			if (readerModel.isCommandSupported(140)) {
				menuIds = new int[] { 140, 133, 143, 119, 131, 101, 108, 111 };
			} else {
				menuIds = new int[] { 144, 133, 112, 143, 119, 118, 108, 131 };
			}
			break;
		}

		// Menu Item
		for (int i = 0; i < menuIds.length; i++) {
			switch (menuIds[i]) {
			// Items 136 and 144 choose between two icon and text pairs based on the current browse
			// mode or margin-cut state, so the entry reflects the model's state at rebuild time.
			case 136:
				if (readerModel.isBrowseModeLrtb()) {
					itemIds.add(136);
					iconList.add(2130837885);
					textList.add(2131296753);
				} else {
					itemIds.add(136);
					iconList.add(2130837884);
					textList.add(2131296754);
				}
				break;
			case 144:
				if (!readerModel.isMarginCut()) {
					itemIds.add(144);
					iconList.add(2130837843);
					textList.add(2131296774);
				} else {
					itemIds.add(144);
					iconList.add(2130837890);
					textList.add(2131296775);
				}
				break;
			default:
				addMenuItem(itemIds, iconList, textList, menuIds[i]);
				break;
			}
		}

		tabMenu.addTab(getContext(), 2131296797, itemIds, iconList, textList);

		itemIds.clear();
		iconList.clear();
		textList.clear();

		switch (readerModel.getFormat()) {
		case 2:
			menuIds = new int[] { 174, 130, 141, 110 };
			break;

		case 3:
			menuIds = new int[] { 104, 175, 141, 110 };
			break;

		case 4:
			menuIds = new int[] { 104, 131, 141, 110 };
			break;

		default:
			if (readerModel.isFormat("KOT") == true) {
				menuIds = new int[] { 104, 101, 136, 130, 126, 141, 145 };
			} else {
				menuIds = new int[] { 104, 101, 136, 130, 126, 141, 145 };
			}
			break;
		}

		// Menu Item
		for (int i = 0; i < menuIds.length; i++) {
			switch (menuIds[i]) {
			case 136:
				if (readerModel.isBrowseModeLrtb()) {
					itemIds.add(136);
					iconList.add(2130837885);
					textList.add(2131296753);
				} else {
					itemIds.add(136);
					iconList.add(2130837884);
					textList.add(2131296754);
				}
				break;
			default:
				addMenuItem(itemIds, iconList, textList, menuIds[i]);
				break;
			}
		}
		tabMenu.addTab(getContext(), 2131296795, itemIds, iconList, textList);

		// The third tab exists only for formats other than 2 and 3; KOT gets seven items in it and
		// every other format three.
		if (readerModel.getFormat() != 3
				&& readerModel.getFormat() != 2) {
			itemIds.clear();
			iconList.clear();
			textList.clear();
			if (readerModel.isFormat("KOT")) {
				menuIds = new int[] { 163, 164, 153, 154, 100, 156, 160 };
			} else {
				menuIds = new int[] { 163, 164, 156 };
			}

			for (int i = 0; i < menuIds.length; i++) {
				addMenuItem(itemIds, iconList, textList, menuIds[i]);
			}

			tabMenu.addTab(getContext(), 2131296313, itemIds, iconList,
					textList);
		}

		itemIds.clear();
		iconList.clear();
		textList.clear();

		switch (readerModel.getFormat()) {
		case 2:
			menuIds = new int[] { 112, 151, 152, 103, 147, 146 };
			break;
		case 3:
			menuIds = new int[] { 151, 103, 137, 147, 146 };
			break;
		case 4:
			menuIds = new int[] { 152, 147, 146 };
			break;
		default:
			menuIds = new int[] { 151, 152, 142, 103, 147, 146, 110, 168 };
			break;
		}

		// Menu Item
		for (int i = 0; i < menuIds.length; i++) {
			addMenuItem(itemIds, iconList, textList, menuIds[i]);
		}

		tabMenu.addTab(getContext(), 2131296798, itemIds, iconList, textList);
		// Called once, after all tabs are added.
		tabMenu.setCurTab();
	}

	/**
	 * Gives the model the frame's current pixel size; onLayout calls this when the layout changes.
	 */
	public void updateViewport() {
		if (readerModel != null) {
			DirtyRect viewport = new DirtyRect(0, 0, getWidth(), getHeight());

			readerModel.setViewport(viewport);
		}
	}

	/**
	 * Format 4 always shows epubView. Otherwise the view toggles: from HTML to the file view
	 * unless the format is 2 without plain-text mode, and from the file view to HTML only for
	 * format 2 without plain-text mode. Command 120 runs after switching to EPUB or HTML when not
	 * in full screen.
	 */
	public void switchView() {
		boolean isCurrentHtml = htmlView.getVisibility() == View.VISIBLE;
		int currentMode = readerModel.getFormat();

		ReaderSettings readerSettings = readerModel.state.settings;
		if (currentMode == 4) {
			epubView.setVisibility(View.VISIBLE);
			fileView.setVisibility(View.GONE);
			htmlView.setVisibility(View.INVISIBLE);

			dismissTip();

			readerModel.setView(epubView);
			if (!readerModel.state.isFullScreen()) {
				readerModel.executeCommand(120);
			}

			rebuildMenus();
		} else if (isCurrentHtml) {
			if (currentMode != 2 || readerSettings.plainTextMode) {
				fileView.setVisibility(View.VISIBLE);
				htmlView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);

				dismissTip();

				readerModel.setView(fileView);
				rebuildMenus();
			}

		} else {
			if (currentMode == 2 && !readerSettings.plainTextMode) {
				htmlView.setVisibility(View.VISIBLE);
				fileView.setVisibility(View.INVISIBLE);
				epubView.setVisibility(View.GONE);

				dismissTip();

				readerModel.setView(htmlView);

				if (!readerModel.state.isFullScreen()) {
					readerModel.executeCommand(120);
				}
			}
			rebuildMenus();
		}
	}

	/**
	 * KOT only: the reader must be an AppHolder whose document is a BookChapterDocument. The
	 * outcome is recorded on the model state, and on success the tip bar gets the chapter and page
	 * numbers, with an auto-hide task posted 3 s later.
	 */
	public final boolean requestChapterDownload() {
		if (readerModel.isFormat("KOT")) {
			BookChapterDocument bookDocument = (BookChapterDocument) ((AppHolder) readerModel.reader)
					.getDocument();

			AccountInfo accountInfo = bookDocument.getAccountInfo();
			int chapterId = bookDocument.getChapterIndex();
			String userId = ApplicationInfo.account.getUserId();

			// Out-parameter that ChapterDownloader fills; both entries then go to setPgChapter,
			// and pageInfo[1] == 0 also triggers saving the chapter.
			int[] pageInfo = new int[2];
			boolean chapterDownload = ChapterDownloader.download(
					getContext(), userId, accountInfo.id,
					accountInfo.code, chapterId, pageInfo);
			// Recorded before the result is checked, so a failed attempt is still marked as
			// requested.
			readerModel.state.chapterDownload.success = chapterDownload;
			readerModel.state.chapterDownload.requested = true;
			if (!chapterDownload) {
				return false;
			}

			bottomTipBar.setCurChapter(chapterId);
			bottomTipBar.setPgChapter(pageInfo[0], pageInfo[1]);
			if (!bottomTipBar.isShown()) {
				setOverlayVisible(true);
			}

			handler.postDelayed(new AutoHideTipTask(this), 3000L);

			if (pageInfo[1] == 0) {
				ChapterContent chapter = (ChapterContent) bookDocument.getCurrentChapter();
				// With no current chapter to save, the method reports failure even though the
				// download step succeeded.
				if (chapter == null) {
					return false;
				}
				new AccountManager(getContext()).saveChapter(
						chapterId, chapter, accountInfo);
			}
			return true;
		} else {
			readerModel.state.chapterDownload.requested = false;
		}

		return false;
	}

	// Layout

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		int orientation = getResources().getConfiguration().orientation;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Resets the viewport only when the bounds actually changed, not on every layout pass.
		if (changed)
			updateViewport();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Cancels the pending hide before removing the tip window, because that window is not a
		// child of this frame and detaching the frame does not remove it.
		tipHandler.removeCallbacks(hideTipTask);
		removeTipView();
		super.onDetachedFromWindow();
	}
}
