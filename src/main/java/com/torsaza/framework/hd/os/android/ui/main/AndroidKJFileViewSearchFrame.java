/*
 * In-book text search bar shown over the reader. open() binds it to a BookModel (formats 1 and 4
 * only), remembers the starting position and pushes the model's viewport down by the bar height.
 * closeSearch() undoes that shift, records a jump-history entry if the position moved, clears the
 * highlight and unbinds the model. Searches run on a SearchThread or SearchNextThread behind a
 * cancelable LoadingDialog; onSearchProgress starts a fresh result list from the first hit, and
 * onSearchUpdate appends each further one. Stored hits let prev and next revisit matches, and
 * stepping past the last one starts another background search.
 */
package com.torsaza.framework.hd.os.android.ui.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.torsaza.framework.hd.core.reader.AppHolder;
import com.torsaza.framework.hd.core.reader.BookModel;
import com.torsaza.framework.hd.core.reader.DirtyRect;
import com.torsaza.framework.hd.core.reader.DocumentWrapper;
import com.torsaza.framework.hd.core.reader.PageLayout;
import com.torsaza.framework.hd.core.reader.SearchCancelFlag;
import com.torsaza.framework.hd.core.reader.SearchMatch;
import com.torsaza.framework.hd.core.reader.SearchProgress;
import com.torsaza.framework.hd.core.reader.SearchRange;
import com.torsaza.framework.hd.core.reader.TextLine;
import com.torsaza.framework.hd.os.android.ui.activity.BookshelfHelper;
import com.torsaza.framework.hd.os.android.ui.main.helper.ActivityUtil;
import com.torsaza.framework.hd.os.android.ui.uicontrols.LoadingDialog;
import com.torsaza.framework.hd.os.android.ui.uicontrols.ToastUtil;
import com.torsaza.framework.hd.os.android.util.ActivityResultHelper;
import com.torsaza.framework.hd.os.android.util.ActivityResultListener;

import java.util.ArrayList;
import java.util.List;

public final class AndroidKJFileViewSearchFrame extends FrameLayout implements
		View.OnClickListener {
	private Button prevButton;
	private Button searchButton;
	private Button nextButton;
	private Button closeButton;
	private View toolbar;
	EditText searchInput;

	/**
	 * Set by open and cleared by closeSearch; the navigation and result methods dereference it
	 * directly.
	 */
	BookModel readerCore;

	/**
	 * Reader position at the moment search opened; it is the target when nothing is found and the
	 * reference for the jump-history check.
	 */
	SearchMatch searchMatch;
	String keyword;
	/**
	 * Start positions of the matches, in the order found; matchIndex points at the one shown.
	 */
	List searchResults;
	private int matchIndex = 0;
	/**
	 * Whether the last search step found something; while true, the next button stays visible at
	 * the end of the list so another search can run.
	 */
	private boolean hasResults = false;
	/**
	 * Length of the last found match, reused to highlight stored matches that keep only a start
	 * offset: start 120 and end 125 give 5, and revisiting re-highlights 120 to 125.
	 */
	private int matchLength = 0;
	/**
	 * 48 only until open recomputes it as 48dp in pixels (96 at density 2.0); closeSearch
	 * subtracts the same value to restore the viewport.
	 */
	private int barHeight = 48;
	LoadingDialog progressDialog;

	Handler resultHandler = new SearchResultHandler(this);

	public AndroidKJFileViewSearchFrame(Context context) {
		this(context, null);
	}

	public AndroidKJFileViewSearchFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}

	/**
	 * Leaves matchLength, the highlight and searchMatch untouched; callers clear those themselves.
	 */
	private void resetSearch() {
		keyword = null;
		searchResults = null;
		matchIndex = 0;
		hasResults = false;
	}

	private void showMessage(int messageId) {
		Activity activity = (Activity) getContext();
		ToastUtil.show(activity, activity.getString(messageId), 300, 17);
	}

	private void initViews(Context context, AttributeSet attrs) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with attachToRoot true, so the layout's views become children of this frame
		// before the findViewById calls.
		inflater.inflate(2130903109, this, true);
		toolbar = findViewById(2131493096);
		prevButton = (Button) toolbar.findViewById(2131493097);
		searchButton = (Button) toolbar.findViewById(2131493101);
		closeButton = (Button) toolbar.findViewById(2131493099);
		nextButton = (Button) toolbar.findViewById(2131493098);
		searchInput = (EditText) toolbar.findViewById(2131493100);

		searchInput.setOnEditorActionListener(new SearchEditorActionListener(this));

		SearchKeyListener listener = new SearchKeyListener(this);
		searchInput.setOnKeyListener(listener);
		searchButton.setOnKeyListener(listener);
		closeButton.setOnKeyListener(listener);
		prevButton.setOnKeyListener(listener);
		nextButton.setOnKeyListener(listener);

		updateNavButtons();

		// Taps on the frame's own area reach onClick and, unless its id matches a case, fall to
		// the default branch that hides search.
		setClickable(true);
		setOnClickListener(this);

		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);

		setVisibility(View.GONE);

		// closeButton is enabled only when ActivityUtil.isRecognizerAvailable returns true;
		// clicking it starts an activity for result instead of closing.
		closeButton.setEnabled(ActivityUtil.isRecognizerAvailable(context));
	}

	private void onSearchProgress(SearchProgress progress) {
		this.hasResults = progress.found;
		// No match: clear the highlight, show a message, return to the opening position and reset
		// all search state.
		if (!progress.found) {
			matchLength = 0;
			((DocumentWrapper) readerCore.reader).setHighlightRange((SearchRange) null);
			showMessage(2131297162);
			
			//恢复原来的选区
			readerCore.gotoPosition(searchMatch);//开始搜索的地方可能跟最后查询到的未必对的上.
			resetSearch();
			updateNavButtons();
		} else {
			// A fresh list replaces any earlier results, so onSearchUpdate always appends to the
			// list begun here.
			searchResults = new ArrayList();
			SearchMatch match = new SearchMatch(progress.start);//对应searchMatch类型 来自reader.getCurrentPosition()
			searchResults.add(match);
			jumpToMatch(match);//对应searchMatch类型 来自reader.getCurrentPosition()
			matchIndex = 0;

			((DocumentWrapper) readerCore.reader)
					.setHighlightRange(new SearchRange(progress.start, progress.end));
			matchLength = (int) (progress.end - progress.start);

			updateNavButtons();
		}
	}

	private void jumpToMatch(SearchMatch match) {
		readerCore.gotoPosition(match);
		AppHolder appHolder = (AppHolder) readerCore.reader;
		appHolder.layoutPage();
		PageLayout layout = appHolder.getPageLayout();

		// find the last line that starts before the match
		int index = layout.lines.size();
		while (--index >= 0) {
			if (((TextLine) layout.lines.get(index)).position.offset < match.offset)
				break;
		}

		if (index >= 0) {
			TextLine textLine = (TextLine) layout.lines.get(index / 2);
			readerCore.gotoPosition(textLine.position);
		}
	}

	/**
	 * Static forwarder that lets other classes in this package reach the private onSearchProgress.
	 */
	static void access$3200(AndroidKJFileViewSearchFrame frame,
			SearchProgress progress) {
		frame.onSearchProgress(progress);
	}

	private void hideSearch() {
		closeSearch();
		setVisibility(View.GONE);
	}

	final void onSearchUpdate(SearchProgress progress) {
		DocumentWrapper wrapper = (DocumentWrapper) readerCore.reader;
		hasResults = progress.found;
		// A hit is appended and matchIndex advanced onto it; goNextMatch only searches further
		// when matchIndex is already the last entry.
		if (hasResults) {
			searchResults.add(new SearchMatch(progress.start));//对应searchMatch类型 来自reader.getCurrentPosition()
			jumpToMatch((SearchMatch) searchResults.get(++matchIndex));//对应searchMatch类型 来自reader.getCurrentPosition()
			wrapper.setHighlightRange(new SearchRange(progress.start, progress.end));
		} else {
			// No further hit: return to the last stored match; hasResults is now false, so the
			// next button hides at the end of the list.
			showMessage(2131297162);
			readerCore.gotoPosition((SearchMatch) searchResults
					.get(searchResults.size() - 1));//对应searchMatch类型,搜索到的最后一个结果.来自reader.getCurrentPosition() 
		}

		updateNavButtons();
	}

	private void closeSearch() {
		// Undoes the downward viewport shift that open applied, using the same barHeight.
		DirtyRect viewport = new DirtyRect(readerCore.state.display.viewport);
		viewport.top -= barHeight;

		if (readerCore != null) {
			readerCore.setViewport(viewport);
		}
		resetSearch();
		ToastUtil.cancel();

		// A jump-history entry is added only when the current offset differs from the offset where
		// search opened.
		if (searchMatch!= null && 
				readerCore != null && 
				readerCore.reader != null && 
				readerCore.reader.getCurrentPosition() != null && 
				readerCore.reader.getCurrentPosition().offset != searchMatch.offset) {
			BookshelfHelper.addJumpHistory((Activity) getContext(), readerCore, this.searchMatch);
		}

		matchLength = 0;
		if (readerCore != null && readerCore.reader != null) {
			((DocumentWrapper) readerCore.reader).setHighlightRange((SearchRange) null);
		}

		readerCore.setSearchMode(false, null);

		searchMatch = null;
		readerCore = null;
	}

	/**
	 * Empty input starts nothing. The thread starts before the dialog is shown, and the cancel
	 * listener gets both the thread and its flag so dismissing the dialog can stop the search.
	 */
	final void startSearch() {
		SearchCancelFlag cancelFlag;
		Thread searchThread;
		Context context;
		SearchCancelListener cancelListener;

		keyword = searchInput.getText().toString();//用户输入的待搜索关键字
		if (keyword == null) {
			return;
		}
		if (keyword.length() < 1) {
			return;
		}

		cancelFlag = new SearchCancelFlag ();

		searchThread = new SearchThread(this, cancelFlag);
		searchThread.start();

		context = getContext();
		cancelListener = new SearchCancelListener(this, searchThread,
				cancelFlag);
		progressDialog = LoadingDialog.show(context, null, context.getString(2131297160), true, true, cancelListener);
		progressDialog.setCanceledOnTouchOutside(true);
	}

	private void goPrevMatch() {
		// Only steps back through stored matches, re-highlighting each from its offset for
		// matchLength characters.
		if (matchIndex > 0 && matchIndex < searchResults.size()) {
			SearchMatch match = (SearchMatch) searchResults.get(--matchIndex);
			jumpToMatch(match);
			((DocumentWrapper) readerCore.reader).setHighlightRange(new SearchRange(match.offset,
					match.offset + matchLength));
		}
		updateNavButtons();
	}

	private void goNextMatch() {
		SearchCancelFlag cancelFlag;
		Thread searchThread;
		Context context;
		SearchCancelListener cancelListener;

		// A stored next match is shown directly. At the end of the list, a new background search
		// starts only if the document is open and the last step found something; otherwise nothing
		// happens and the buttons are not refreshed.
		if (matchIndex + 1 < searchResults.size()) {
			SearchMatch match = (SearchMatch) searchResults.get(++matchIndex);
			jumpToMatch(match);
			((DocumentWrapper) readerCore.reader).setHighlightRange(new SearchRange(match.offset,
					match.offset + matchLength));
			updateNavButtons();
		} else if (readerCore.isDocumentOpen() && hasResults) {
			ToastUtil.cancel();
			cancelFlag = new SearchCancelFlag();

			// //////////SEARCH NEXT PAGE FLOW///////////
			searchThread = new SearchNextThread(this, cancelFlag);
			searchThread.start();

			// //////Search Progress Dialog///////////
			context = getContext();
			cancelListener = new SearchCancelListener(this,
					searchThread, cancelFlag);
			progressDialog = LoadingDialog.show(context, null,
					context.getString(2131297160), true, true,
					cancelListener);
			progressDialog.setCanceledOnTouchOutside(true);
		}
	}

	private void updateNavButtons() {
		// Prev shows when matchIndex > 0; next shows when more stored matches remain or the last
		// step found something. With 3 results, index 2 and hasResults false, prev is visible and
		// next is gone.
		if (searchResults != null) {
			prevButton.setVisibility((matchIndex > 0) ? View.VISIBLE
					: View.GONE);
			if (matchIndex + 1 < searchResults.size()) {
				nextButton.setVisibility(View.VISIBLE);
			} else {
				nextButton.setVisibility((hasResults) ? View.VISIBLE
						: View.GONE);
			}
		} else {
			prevButton.setVisibility(View.GONE);
			nextButton.setVisibility(View.GONE);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles the request code that onClick passes to startForResult.
		if (requestCode == 2131493099) {
			ActivityResultHelper.handleResult(getContext(), requestCode, resultCode, data,
					activityResultListener);
		}
	}

	private ActivityResultListener activityResultListener = new SearchActivityResultListener(this);

	public void open(BookModel model) {
		// Ignored for a missing model or state, formats other than 1 and 4, or a bar already
		// visible, so a second open cannot shift the viewport twice.
		if (model == null || model.state == null || (model.getFormat() != 1 && model.getFormat() != 4)
				|| this.getVisibility() == View.VISIBLE) {
			return;
		}

		readerCore = model;
		searchMatch = model.reader.getCurrentPosition();
		resetSearch();
		setVisibility(View.VISIBLE);
		updateNavButtons();
		showMessage(2131297163);
		// Recomputed before the viewport shift so closeSearch later subtracts the same pixel
		// value.
		this.barHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                48, getContext().getResources().getDisplayMetrics());
		DirtyRect viewport = new DirtyRect(model.state.display.viewport);
		viewport.top += barHeight;
		model.setViewport(viewport);

		searchInput.requestFocus();

		InputMethodManager inputManager =(InputMethodManager)
				searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public void onClick(View target) {
		Activity activity;
		InputMethodManager inputMgr = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every click first hides the soft keyboard.
		inputMgr.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);

		switch (target.getId()) {
		// Clicks on the toolbar itself are swallowed so they do not fall to the default branch
		// that closes search.
		case 2131493096:
			break;
		case 2131493097:
			goPrevMatch();
			break;
		case 2131493098:
			goNextMatch();
			break;
		case 2131493101:
			startSearch();
			break;
		case 2131493099:
			activity = (Activity) getContext();
			ActivityResultHelper.startForResult(activity, 2131493099);
			break;
		default:
			hideSearch();
			break;
		}
	}
}
